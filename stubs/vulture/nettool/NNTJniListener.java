// Stand-in for the native network-diagnosis library's listener.
package vulture.nettool;

public interface NNTJniListener {
    interface OnNetworkDiagnoseListener {
        void onResult(DiagnoseResult result);

        void onComplete();

        void onException(DiagnoseException exception);

        void onError();
    }
}
