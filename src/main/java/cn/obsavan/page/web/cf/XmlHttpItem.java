/*
 * Serializable holder for an XMLHttpRequest-style response; status starts at 200 with the text OK,
 * and the headers start as an empty mutable map.
 */
package cn.obsavan.page.web.cf;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class XmlHttpItem implements Serializable {
    public int status=200;
    public String statusText="OK";
    public int readyState;
    public String response;
    public String responseText;
    public String responseXML;
    public Map<String,String> responseHeaders=new HashMap<>();
    public String finalUrl;
}
