// The page-side helpers that the browser evaluates on each page it loads (window.mbrowser is the
// browser's bridge object).
function webmx_hideElement(doc) {
    // Hides the elements named by the element rules the browser hands over (a CSS selector list).
    doc = doc || document;
    var rules = window.mbrowser ? window.mbrowser.getAdblockElement() : "";
    if (!rules) return;
    var style = doc.createElement("style");
    style.textContent = rules.split("\n").filter(function (s) { return s.trim(); })
        .map(function (s) { return s + "{display:none !important}"; }).join("\n");
    (doc.head || doc.documentElement).appendChild(style);
}

function m_iframe() {
    // The same hiding inside the page's frames that share its origin.
    var frames = document.getElementsByTagName("iframe");
    for (var i = 0; i < frames.length; i++) {
        try {
            if (frames[i].contentDocument) webmx_hideElement(frames[i].contentDocument);
        } catch (e) {
        }
    }
}
