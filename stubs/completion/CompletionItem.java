// Stand-in for the code editor library's completion entry (the library is not served here): the
// label that a completion list shows.
package completion;

public class CompletionItem {
    private String label;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
