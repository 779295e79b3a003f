/*
 * Bridges a uni-app page to the meeting SDK. initMeeting configures the SDK singleton and logs in
 * an external account. gotoMeetingPage asks for camera and microphone access, places a call and,
 * once the call succeeds, opens XyCallActivity for a result. Outcomes reach JS as JSON whose code
 * is success, fail or error, plus a msg.
 */
package com.galvitec.jalrovik;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.valvirex.sdk.otf.ConnectNemoCallback;
import com.valvirex.sdk.otf.LoginResponseData;
import com.valvirex.sdk.otf.MakeCallResponse;
import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.sdk.otf.NemoSDKInitCallBack;
import com.valvirex.sdk.otf.Settings;
import com.alibaba.fastjson.JSONObject;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.uisdk.XyCallActivity;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class JalroVikModule  extends UniModule {
	String TAG = "JalroVikModule";

	/**
	 * Answers at once on the UI thread with code success; with a null callback it only logs the
	 * options.
	 */
	@UniJSMethod(uiThread = true)
	public void testAsyncFunc(JSONObject options, UniJSCallback callback) {
		Log.e(TAG, "testAsyncFunc--" + options);
		if (callback != null) {
			JSONObject data = new JSONObject();
			data.put("code","success");
			callback.invoke(data);
		}
	}

	/**
	 * Runs off the UI thread and hands its JSON straight back to JS as the return value instead of
	 * through a callback.
	 */
	@UniJSMethod(uiThread = false)
	public JSONObject testSyncFunc() {
		JSONObject data = new JSONObject();
		data.put("code","success");
		return data;
	}


	/**
	 * uni-app原生u页面跳转回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static int REQUEST_CODE=1000;
	/**
	 * Only a result under REQUEST_CODE that carries the respond extra is taken here, and it is
	 * just logged; anything else goes to the superclass so other plugins still receive their
	 * results.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE&&data != null&&data.hasExtra("respond")){
			//这是返回到uni-app原生页面
			Log.e("JalroVikModule","原生页面返回----"+data.getStringExtra("respond"));
		}
		else {
			//交给其他插件处理回调
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 初始化，登录
	 * @param displayName
	 * @param number
	 * @param callBack
	 */
	@UniJSMethod(
			uiThread = true
	)
	public void initMeeting(String displayName, String number, UniJSCallback callBack) {

		// With no SDK instance, or below with a context that is not an Activity, the method
		// returns without ever invoking the callback.
		if (this.mUniSDKInstance == null) {
			return;
		}
		if ((this.mUniSDKInstance.getContext() instanceof Activity)) {
			Settings settings = new Settings("YOUR_APP_ID");
			settings.setClientId("YOUR_CLIENT_ID");
			settings.setClientSecret("YOUR_CLIENT_SECRET");
			settings.setPrivateCloudAddress("sdkapi.jalrovik.com");
			// A successful init reports nothing; only a failure calls back, with the SDK's code
			// and message joined by a space.
			NemoSDK.getInstance().init(this.mUniSDKInstance.getContext(), settings, new NemoSDKInitCallBack() {
				@Override
				public void nemoSdkInitSuccess() {
				}

				@Override
				public void nemoSdkInitFail(String code, String msg) {
					if (callBack != null) {
						JSONObject data = new JSONObject();
						data.put("code", "fail");
						data.put("msg",code + " " + msg );
						callBack.invoke(data);
					}
				}
			});
			// Login is requested straight after init is called, not from nemoSdkInitSuccess; both
			// onSuccess and onNetworkTopologyDetectionFinished report code success.
			NemoSDK.getInstance().loginExternalAccount(number, displayName, new ConnectNemoCallback() {
				@Override
				public void onSuccess(LoginResponseData data, boolean isWaitNetDetectResult) {
					if (callBack != null) {
						JSONObject res = new JSONObject();
						res.put("code", "success");
						res.put("msg", "初始化登录成功");
						callBack.invoke(res);
					}
				}

				@Override
				public void onFailed(String msg) {
					if (callBack != null) {
						JSONObject data = new JSONObject();
						data.put("code", "fail");
						data.put("msg", msg + " " );
						callBack.invoke(data);
					}

				}

				@Override
				public void onNetworkTopologyDetectionFinished(LoginResponseData data) {
					if (callBack != null) {
						JSONObject res = new JSONObject();
						res.put("code", "success");
						res.put("msg", " 登录成功，网络探测结束" );
						callBack.invoke(res);
					}

				}
			});
		}

	}
	/**
	 * 加入会议室
	 * @param number
	 * @param callBack
	 */
	@UniJSMethod(
			uiThread = true
	)
	public void gotoMeetingPage(String number,String password,String title,String membersName,String createBy, UniJSCallback callBack) {
		// Only exceptions thrown while building the request and subscribing reach the catch below,
		// such as a context that is not a FragmentActivity; the permission result is handled later
		// in the lambda.
		try {
			//request camera and audio permissions
			new RxPermissions((FragmentActivity)mUniSDKInstance.getContext()).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(granted -> {
				// granted is true only when both camera and audio permission are granted.
				if (granted) {
					NemoSDK.getInstance().makeCall(number, password, new MakeCallResponse() {
						// The work is posted to the UI thread because it invokes the callback and
						// starts an activity from the module's context.
						@Override
						public void onCallSuccess() {
							//进入页面
							mUniSDKInstance.runOnUiThread(() -> {
								if(callBack !=null){
									JSONObject data = new JSONObject();
									data.put("code","success");
									data.put("msg","加入成功");
									callBack.invoke(data);
								}
								// Starting with REQUEST_CODE is what lets onActivityResult
								// recognise this screen's result.
								Intent intent = new Intent(mUniSDKInstance.getContext(), XyCallActivity.class);
								intent.putExtra("number", number);
								intent.putExtra("meetingPassword", password);
								intent.putExtra("membersName",membersName );
								intent.putExtra("title", title);
								intent.putExtra("createBy",createBy);
								//跳转
								((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent,REQUEST_CODE);
							});

						}

						@Override
						public void onCallFail(String code, String msg) {
							// The failure reaches JS on the SDK's callback thread, while the toast
							// is posted to the UI thread.
							if(callBack !=null){
								JSONObject data = new JSONObject();
								data.put("code", "fail");
								data.put("msg",code + " " + msg );
								callBack.invoke(data);
							}
							mUniSDKInstance.runOnUiThread(() -> {
								Toast.makeText(mUniSDKInstance.getContext(),
										 code + " "+ msg, Toast.LENGTH_SHORT).show();
							});
						}
					});
				} else {
					// Denied permission ends here with code fail and makeCall is never attempted.
					if(callBack !=null){
						JSONObject data = new JSONObject();
						data.put("code", "fail");
						data.put("msg", "请打开摄像机和麦克风权限" );
						callBack.invoke(data);
					}
					mUniSDKInstance.runOnUiThread(() -> {
						Toast.makeText(mUniSDKInstance.getContext(),
								" 请打开摄像机和麦克风权限", Toast.LENGTH_SHORT).show();
					});
				}

			});


		}catch (Exception e){
			if(callBack !=null){
				JSONObject data = new JSONObject();
				data.put("code", "error");
				data.put("msg", "参数错误" );
				callBack.invoke(data);
			}
		}
	}


}
