/*
 * Runs an in-app payment by posting the order number and pay method to the pay API. The reply
 * becomes either a WeChat PayReq or a signed Alipay order string. PAY_RESULT_URL is shared static
 * state: it is set from the reply's ShowResultUrl while the reply is parsed, then read and reset
 * after a successful Alipay payment to open the result page. Only "TenPayForApp" and
 * "AlipayForApp" lead to a payment; any other method shows a failure toast once the request
 * returns.
 */
package com.tordarex.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tordarex.constants.ProjectConstants;
import com.tordarex.data.DataRequestCreator;
import com.tordarex.ui.frg.DetailWebFragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PayUtils {

	/**
	 * Result page address for the latest parsed payment reply; it stays empty until a reply sets
	 * it.
	 */
	public static String PAY_RESULT_URL = "";

	/**
	 * With a null context or an empty order number, no request is sent and the user sees nothing.
	 */
	public static void handlePayAction(final Context context, final String payMethod, String no) {
		if (context == null || TextUtils.isEmpty(no)) {
			return;
		}
		requestPayInfo(context, no, payMethod);
	}

	private static void requestPayInfo(final Context context, String no, final String payMehtod) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("AttachData", no);
		params.addBodyParameter("PayMethod", payMehtod);

		new DataRequestCreator().setReqeustUrl(ProjectConstants.Url.API_APP_PAY).setRequestParams(params)
				.setCallBack(new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String responseStr = responseInfo.result;
						// The branch is chosen by the method captured from the call, not by any
						// field in the reply.
						if ("TenPayForApp".equals(payMehtod)) {
							responseWechatPay(context, responseStr);
						} else if ("AlipayForApp".equals(payMehtod)) {
							responseAliaPay(context, responseStr);
						} else{
							Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}).commit();
	}

	private static void responseWechatPay(Context context, String responseStr) {
		if (context == null || TextUtils.isEmpty(responseStr)) {
			return;
		}
		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		JSONObject obj;
		try {
			obj = new JSONObject(responseStr);
			PayReq req = new PayReq();
			// getString throws on any missing field, so sendReq is skipped and no message is
			// shown.
			req.appId = obj.getString("AppId");
			req.partnerId = obj.getString("PartnerId");
			req.prepayId = obj.getString("PrepayId");
			req.nonceStr = obj.getString("NonceStr");
			req.timeStamp = obj.getString("TimeStamp");
			req.packageValue = obj.getString("Package");
			req.sign = obj.getString("Sign");
			PAY_RESULT_URL = obj.getString("ShowResultUrl");
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void responseAliaPay(final Context context, String responseStr) {
		if (context == null || TextUtils.isEmpty(responseStr)) {
			return;
		}
		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = getOrderInfo(responseStr);
		if (TextUtils.isEmpty(payInfo)) {
			return;
		}
		// The signature is computed over payInfo with the reply's PrivateKey, then URL-encoded
		// before it is appended.
		String sign = sign(payInfo, responseStr);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// An empty signature (missing key, empty input or signing error) stops the payment here
		// without a message.
		if (TextUtils.isEmpty(sign)) {
			return;
		}
		// Gives the order pairs, then &sign="<encoded>" and &sign_type="RSA", e.g.
		// ...&return_url="m.alipay.com"&sign="ab%2B"&sign_type="RSA".
		final String orderInfo = payInfo + "&sign=\"" + sign + "\"&" + getSignType();
		// context is cast to Activity, so this path needs an Activity context. PayTask.pay blocks
		// until the payment ends, so it runs on its own thread, and the result is handled back on
		// the UI thread.
		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) context);
				// 调用支付接口，获取支付结果
				final String result = alipay.pay(orderInfo, true);
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PayResult payResult = new PayResult(result);
						// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
						payResult.getResult();
						String resultStatus = payResult.getResultStatus();
						// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
						if (TextUtils.equals(resultStatus, "9000")) {
							Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
							String showUrl = PAY_RESULT_URL.startsWith("http") ? PAY_RESULT_URL
									: "https://".concat(PAY_RESULT_URL);
							Bundle bundle = new Bundle();
							bundle.putString("KEY_WEB_URL", showUrl);
							SwitchUtils.switchToDetailFragmentActivity(context,
									DetailWebFragment.class.getName(), bundle);
							// Cleared only on success, so a pending (8000) or failed result leaves
							// the last address in place.
							PAY_RESULT_URL = "";
						} else if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();

						}
					}
				});
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Joins key="value" pairs with &. A missing field gives empty quotes, since optString returns
	 * "". Invalid JSON returns "". This method also stores ShowResultUrl in PAY_RESULT_URL.
	 */
	private static String getOrderInfo(String responseStr) {
		String ret = "";
		try {
			JSONObject obj = new JSONObject(responseStr);

			ret = "partner=" + "\"" + obj.optString("Partner") + "\"";
			ret += "&seller_id=" + "\"" + obj.optString("SellerId") + "\"";
			ret += "&out_trade_no=" + "\"" + obj.optString("OutTradeNo") + "\"";
			ret += "&subject=" + "\"" + obj.optString("Subject") + "\"";
			ret += "&body=" + "\"" + obj.optString("Body") + "\"";
			ret += "&total_fee=" + "\"" + obj.optString("TotalFee") + "\"";
			ret += "&notify_url=" + "\"" + obj.optString("NotifyUrl") + "\"";
			ret += "&service=" + "\"" + obj.optString("Service") + "\"";
			ret += "&payment_type=" + "\"" + obj.optString("PaymentType") + "\"";
			ret += "&_input_charset=" + "\"" + obj.optString("InputCharset") + "\"";
			ret += "&it_b_pay=" + "\"" + obj.optString("ItBPay") + "\"";
			// return_url is fixed here rather than read from the reply.
			ret += "&return_url=" + "\"" + "m.alipay.com" + "\"";
			PAY_RESULT_URL = obj.optString("ShowResultUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns "" for empty inputs or when parsing or signing throws; otherwise returns SignUtils'
	 * result for the reply's PrivateKey.
	 */
	private static String sign(String content, String responseStr) {
		String signData = "";
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(responseStr)) {
			return signData;
		}
		try {
			JSONObject obj = new JSONObject(responseStr);
			signData = SignUtils.sign(content, obj.optString("PrivateKey"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return signData;
	}

	/**
	 * get the sign type we use.
	 * 
	 */
	private static String getSignType() {
		// Quoted like the other pairs, so it can be appended directly after the sign pair.
		return "sign_type=" + "\"" + "RSA" + "\"";
	}

}
