/*
 * Starts an Alipay payment for the order held in BridgeCode.payMap when the selected bank type is
 * "alipay". onCallThreeParty multiplies the deal price by the product count, and pay scales and
 * formats that amount. pay then builds the quoted key=value order string, RSA-signs and
 * URL-encodes it, and runs PayTask on a new thread. When the SDK returns, its status becomes code
 * 0 or -1, PayActivity is told to load its completion page, and the result JSON is broadcast under
 * the package-specific DORVAFEN_PAY action.
 */
package com.dorvafen.threepart;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.dorvafen.backend.MsgReceiver;
import com.dorvafen.sdk.IThreePartPay;
import com.dorvafen.sdk.util.Config;
import com.dorvafen.sdk.view.PayActivity;
import com.dorvafen.threepart.util.BridgeCode;
import com.dorvafen.threepart.util.Functions;
import com.dorvafen.threepart.util.PayResult;
import com.dorvafen.threepart.util.ResultBean;
import com.dorvafen.threepart.util.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

public class AliPay implements IThreePartPay {

	public AliPay() {
	}

	/**
	 * Each value is wrapped in double quotes and joined with &. The signature is computed over
	 * exactly this string, so it must reach payInfo unchanged.
	 */
	public String getOrderInfo(String orderId, String subject, String body, String price) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + orderId + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + Config.ALI_NOTIFY_URL + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 */
	public String getSignType() {
		// This is appended after the signature, so it is not part of the signed content.
		return "sign_type=\"RSA\"";
	}

	@Override
	public void onCallThreeParty(Activity context, String bankTypeBack) {
		// Any other bank type makes this method do nothing.
		if (bankTypeBack.equals("alipay")) {
			String orderId = BridgeCode.payMap.get("orderId");
			String productId = BridgeCode.payMap.get("productId");
			String payJsonString = Functions.getPayJson();
			
			String productPrice = BridgeCode.payMap.get("dealPrice");
			String productNumString = BridgeCode.payMap.get("productNum");
			// A missing or non-numeric value throws from parseDouble on the calling thread. For
			// example, dealPrice "2.5" and productNum "3" give 7.5.
			double productNums = Double.parseDouble(productNumString);
			double totalPrice = Double.parseDouble(productPrice) * productNums;
			
			pay(context, orderId, productId, payJsonString, totalPrice + "");

		}
	}

	public void pay(final Activity activity, final String orderId, String subject, String body, String price) {
		// 订单
		DecimalFormat df = new DecimalFormat("#.00");
		// The amount is multiplied by 6 and formatted to two decimals, so 7.5 becomes "45.00".
		// Amounts below 1 lose the leading zero: 0.1 gives ".60".
		price = df.format(Double.parseDouble(price) * 6) + "";
		String orderInfo = getOrderInfo(orderId, subject, body, price);

		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		try {
			// If encoding fails, the exception is printed and the unencoded signature is used.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				PayResult payResult = new PayResult(result);
				String resultInfo = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档

				ResultBean resultBean = new ResultBean();
				// Only status "9000" counts as success. Any other status, including a cancel,
				// becomes code -1 with an empty message.
				if (TextUtils.equals(resultInfo, "9000")) {
					resultBean.setCode(0);
					resultBean.setErrorMsg("");
					resultBean.setOrderId(orderId);
				} else {
					resultBean.setCode(-1);
					resultBean.setErrorMsg("");
					resultBean.setOrderId(orderId);
				}
				// 通知支付页面支付结束
				PayActivity.sendOverBroadcast(activity);
				// 支付完成，返回游戏
				MsgReceiver.sendBroadcast(activity, Config.PACKAGE_NAME + "_DORVAFEN_PAY", resultBean.toJson());
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		// PayTask.pay blocks until the payment flow returns, so it runs on its own thread, and
		// both broadcasts are sent from that thread.
		payThread.start();
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		return SignUtils.sign(content, "YOUR_RSA_PRIVATE_KEY");
	}

}
