/*
 * Runs the network diagnosis and shows its progress. While the view is built it registers itself
 * as the SDK's test listener and starts a spinning image. Once the view exists it starts the test
 * and a 200 ms RxJava timer, whose ticks map to a simulated percentage drawn on the main thread.
 * onStop stops the test and timer, and onStart restarts them only after such a stop; the listener
 * is cleared in onDestroyView. A result is stored as extras on the activity's intent and the
 * container switches to NetworkTestingResultFragment; onError and most exceptions open
 * NetworkUnavailableActivity and finish the host.
 */
package com.jalrovik.sdk.sample.nettest;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valvirex.sdk.otf.NemoSDK;
import com.jalrovik.sdk.sample.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import vulture.nettool.DiagnoseException;
import vulture.nettool.DiagnoseResult;
import vulture.nettool.NNTJniListener;

public class NetworkTestingFragment extends Fragment implements NNTJniListener.OnNetworkDiagnoseListener {
    private View rootView;
    private ImageView imgProgress;
    private TextView txtProgress;
    /**
     * Null until startDiagnose runs; a disposed value tells onStart that onStop ended a run.
     */
    private Disposable disposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_network_testing, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        imgProgress = rootView.findViewById(R.id.imgProgress);
        txtProgress = rootView.findViewById(R.id.txtProgress);
        // Shows "0%" at once, since the timer's first tick arrives only after 200 ms.
        setProgress(0);
        startAnimation();
        NemoSDK.getInstance().setNetworkTestListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startDiagnose();
    }

    private void startAnimation() {
        // Pivots at half the view's own width and height, so the image spins about its centre, one
        // turn per 2000 ms, forever.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(false);
        rotateAnimation.setStartOffset(0);
        imgProgress.setAnimation(rotateAnimation);
    }

    private void setProgress(int percent) {
        // The span starts right after the label text, so only the number and "%" are coloured:
        // with a 10-character label and 42, it covers indices 10 to 13.
        int keyColorStart = getString(R.string.network_testing_progress).length();
        String percentString = String.valueOf(percent)+"%";
        String str =  getString(R.string.network_testing_progress) + percent + "%";
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        int keyColor = Color.parseColor("#ff44b5ff");
        ForegroundColorSpan keyColorSpan = new ForegroundColorSpan(keyColor);
        ssb.setSpan(keyColorSpan, keyColorStart, keyColorStart+percentString.length() , Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        txtProgress.setText(ssb);
    }

    private void stopAnimaion() {
        imgProgress.clearAnimation();
    }

    private void startDiagnose() {
        NemoSDK.getInstance().startNetworkTest();

        // interval emits 0, 1, 2… off the main thread; observeOn moves setProgress onto the main
        // thread, which the view update needs.
        disposable = Observable.interval(200, TimeUnit.MILLISECONDS).map(aLong -> calcutePercentage(aLong)).observeOn(AndroidSchedulers.mainThread()).subscribe(percent -> {
            setProgress(percent.intValue());
        });
    }

    /**
     * Runs from onStop, so leaving the screen aborts the test and the progress timer; onStart runs
     * them again on return.
     */
    private void stopDiagnose() {
        NemoSDK.getInstance().stopNetworkTest();
        // Disposing the timer also marks it as stopped for the check in onStart.
        if(disposable !=null && !disposable.isDisposed()){
            disposable.dispose();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((NetworkTestingActivity) getActivity()).hideRetryMenu();
        // On the first start the timer from onViewCreated is still live, so no second test starts;
        // after onStop it is disposed and a new run begins, counting again from tick 0.
        if (disposable != null && disposable.isDisposed()) {
            startDiagnose();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        stopDiagnose();
    }

    @Override
    public void onDestroyView() {
        // The animation is stopped and the listener unset before the views go away.
        stopAnimaion();
        NemoSDK.getInstance().setNetworkTestListener(null);
        super.onDestroyView();
    }

    @Override
    public void onResult(DiagnoseResult result) {
        // SDK callbacks can arrive after the fragment has left its activity; these are dropped.
        if (getActivity() == null) {
            return;
        }
        // The intent serves as shared storage: the result and detail fragments read these extras
        // in their onResume.
        getActivity().getIntent().putExtra("sendQuality",result.content.sendQuality);
        getActivity().getIntent().putExtra("recvQuality",result.content.recvQuality);

        getActivity().getIntent().putParcelableArrayListExtra("sendResult",result.content.sendResult);
        getActivity().getIntent().putParcelableArrayListExtra("recvResult",result.content.recvResult);

        Fragment fragment = new NetworkTestingResultFragment();
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws when the
        // callback arrives after the activity saved its state.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onException(DiagnoseException exception) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // error code "2" does not lead to the unavailable page
        if(exception!=null && exception.content !=null && "2".equals(exception.content.errCode)){
            return;
        }
        Intent intent = new Intent(activity, NetworkUnavailableActivity.class);
        // Passes on the caller's fromInCall flag and the current requested orientation.
        intent.putExtra("fromInCall", activity.getIntent().getBooleanExtra("fromInCall", false));
        intent.putExtra("screenOrientation", activity.getRequestedOrientation());
        startActivity(intent);
        // Finishing the host means back from the unavailable screen does not return to this test.
        getActivity().finish();
    }

    @Override
    public void onError() {
        // Unlike onException, every error leads to the unavailable screen.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, NetworkUnavailableActivity.class);
        intent.putExtra("fromInCall", activity.getIntent().getBooleanExtra("fromInCall", false));
        intent.putExtra("screenOrientation", activity.getRequestedOrientation());
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The same rotation is restarted from its beginning after a configuration change.
        if(imgProgress!=null) {
            Animation animation = imgProgress.getAnimation();
            if (animation != null) {
                imgProgress.clearAnimation();
                imgProgress.startAnimation(animation);
            }
        }
    }

    /**
     * Ticks 0 to 5 add 3.5 each (tick 5 gives 17), later ticks 4 each (tick 6 gives 24). Tick 24
     * gives 96 and tick 25 gives 100, clamped to 99, so the display holds at 99% from about 5.2 s
     * until a result arrives.
     */
    private int calcutePercentage(long num){
        double percentage = num<=5? 3.5*num : 4*num;
        return percentage>=100? 99 : (int)percentage;
    }
}
