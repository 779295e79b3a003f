// Stand-in for the native network-diagnosis library's exception.
package vulture.nettool;

/**
 * A failed diagnosis; content.errCode says why.
 */
public class DiagnoseException extends Exception {
    public final Content content = new Content();

    public DiagnoseException(String errCode) {
        super("network diagnosis failed: " + errCode);
        content.errCode = errCode;
    }

    public static class Content {
        public String errCode;
    }
}
