// Stand-in for the native network-diagnosis library's result.
package vulture.nettool;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Quality (1 best to 5) and measured details of each direction.
 */
public class DiagnoseResult {
    public final DiagnoseContent content = new DiagnoseContent();

    public static class DiagnoseContent {
        public int sendQuality;
        public int recvQuality;
        public ArrayList<DiagnoseDetail> sendResult = new ArrayList<>();
        public ArrayList<DiagnoseDetail> recvResult = new ArrayList<>();

        /**
         * Bandwidth in bit/s, loss in %, jitter and rtt in ms, out-of-order and total packet counts.
         */
        public static class DiagnoseDetail implements Parcelable {
            public int setBandwidth;
            public int lostRate;
            public int jitter;
            public int rtt;
            public int missorder;
            public int pktNum;

            public DiagnoseDetail() {
            }

            protected DiagnoseDetail(Parcel in) {
                setBandwidth = in.readInt();
                lostRate = in.readInt();
                jitter = in.readInt();
                rtt = in.readInt();
                missorder = in.readInt();
                pktNum = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(setBandwidth);
                dest.writeInt(lostRate);
                dest.writeInt(jitter);
                dest.writeInt(rtt);
                dest.writeInt(missorder);
                dest.writeInt(pktNum);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<DiagnoseDetail> CREATOR = new Creator<DiagnoseDetail>() {
                @Override
                public DiagnoseDetail createFromParcel(Parcel in) {
                    return new DiagnoseDetail(in);
                }

                @Override
                public DiagnoseDetail[] newArray(int size) {
                    return new DiagnoseDetail[size];
                }
            };
        }
    }
}
