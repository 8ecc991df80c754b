package t2;

/**
 * Stand-in for the NBZxing scanner library's image-file scan result (the library is served by no
 * registry here); a is the decoded text.
 */
public class h_2 {
    public final String a;

    public h_2(String text) {
        this.a = text;
    }
}
