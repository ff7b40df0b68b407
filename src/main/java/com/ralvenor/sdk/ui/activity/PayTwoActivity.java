/*
 * Runs an in-app purchase screen. It reads an order from the "payInfo" intent extra, fetches the
 * payment methods grouped by country, lets the player pick a method and a price tier, then asks
 * the server for payment parameters. The pay-list response fills the field lists payment and
 * payStallDTOList, which the grid adapters display and whose callbacks rebuild in place. A
 * pay-info response either hands off to MyCardUtil or loads a payment page in the WebView and
 * polls the order status until it is finished or the retry limit from Global is reached. Finished
 * orders of at least 1 USD are reported to Facebook and Firebase analytics.
 */
package com.ralvenor.sdk.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.bean.PayNation;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.ui.adapter.AdapterNation;
import com.ralvenor.sdk.ui.adapter.AdapterNationPayItem;
import com.ralvenor.sdk.ui.adapter.AdapterPayDetailed;
import com.ralvenor.sdk.ui.adapter.AdapterPaySelect;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.service.ErrorService;
import com.ralvenor.sdk.ui.service.TzService;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.ui.view.MyGridView;
import com.ralvenor.sdk.utils.AppUtil;
import com.ralvenor.sdk.utils.FileUtil;
import com.ralvenor.sdk.utils.ToastUtil;
import com.ralvenor.sdk.utils.pay.MyCardUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the adapter callbacks, and payJson must be parsed before
 * the pay list or the pay request reads it.
 */
public class PayTwoActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_goods_name;
    private LinearLayout rl_top;
    private WebView web_view;
    private MyGridView gv_active;//多种支付面板
    private MyGridView grid_specific_item;//多种支付类型面板
    private TextView tv_price_one;
    private TextView tv_price_two;

    private ImageView image_pay;//支付按钮


    private MyGridView grid_nation;//支付国家列表
    private MyGridView grid_nation_pay_item;//存储当前的国家的全部支付列表


    private LinearLayout li_select;//收起/展开
    private TextView tv_pay_select;//请选择支付类型

    /**
     * Only the li_select click flips this. It starts false, so the first click shows the country
     * grids.
     */
    private boolean flex = false;//true-展开面板，false-折叠面板
    /**
     * Holds the methods shown in gv_active, filled from the first country once the pay list loads.
     * The pay button and setPrice index it with adapterPaySelect.getIndex(). Picking a method from
     * the country panel moves that method to index 0.
     */
    private List<PayNation.PaymentDTO> payment = new ArrayList<>();//国家默认选择
    /**
     * Holds the tiers of the selected method. The callbacks clear it and refill it in place
     * through setPayItemData, so the same object handed to AdapterPayDetailed keeps the current
     * tiers. After a refill it holds at least one entry, which setPrice(0) depends on.
     */
    private List<PayNation.PaymentDTO.PayStallDTO> payStallDTOList = new ArrayList<>();//细节支付面板
    /**
     * Holds the methods of the country chosen in grid_nation. It is replaced in place on each
     * country pick and shown by adapterNationPayItem.
     */
    private List<PayNation.PaymentDTO> list_payment_nation = new ArrayList<>();//默认国家支付列表

    private TextView tv_tip_msg;//提示消息


    private AdapterPaySelect adapterPaySelect;//创建适配器多种支付类型面板
    private AdapterPayDetailed adapterPayDetailed;//细节支付类型面板适配器
    private AdapterNation adapterNation;//国家列表适配器
    private AdapterNationPayItem adapterNationPayItem;//所有的支付面板


    /**
     * Updated on every method switch and passed with name to adapterNationPayItem.setState. The
     * pay button reads the pay id from payment instead of this field.
     */
    private String payId;//记录当前使用的支付ID
    /**
     * Holds the PaymentDTO name, which the pay-list parse fills with the country name rather than
     * a method label.
     */
    private String name;//记录pay_id的name值

    /**
     * Set by bindLayout. setPrice toggles tv_tip_msg visibility only when this is true, so in
     * landscape the tip view keeps the visibility its layout gives it.
     */
    private boolean portrait = true;//是否为竖屏 true:竖屏，false:横屏

    @Override
    public int bindLayout() {
        // Landscape uses ralvenor_pay_two and portrait uses ralvenor_pay_two_portrait. Any other
        // value, such as ORIENTATION_UNDEFINED, falls through to the landscape layout with
        // portrait set to false.
        int ori = this.getResources().getConfiguration().orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            this.portrait = false;
            return this.getResId("layout", "ralvenor_pay_two");
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            this.portrait = true;
            return this.getResId("layout", "ralvenor_pay_two_portrait");
        }
        this.portrait = false;
        return this.getResId("layout", "ralvenor_pay_two");
    }

    /**
     * Holds the order details parsed in initView. initGrid, payInfo and setPayItemData read it
     * with opt* defaults, so a missing key gives 0 or an empty string rather than an error.
     */
    JSONObject payJson;

    @Override
    public void initParam(Bundle savedInstanceState) {

    }

    @Override
    public void setListener() {

        /**返回键被点击**/
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the screen without setting a result.
                finish();
            }
        });

        /**支付按钮被点击**/
        image_pay.setOnClickListener(new CustomClickListener() {
            // Reads the pay id of the highlighted method and the id, currency and amount of the
            // highlighted tier, then starts payInfo. Both adapters exist only after a pay list
            // with at least one method has arrived, which the null check covers.
            @Override
            protected void onSingleClick(View v) {
                // Nothing to pay for until the pay list has loaded with a method.
                if (adapterPaySelect == null || adapterPayDetailed == null) {
                    return;
                }
                //区域支付ID             pay_id
                String lct_pay_id = payment.get(adapterPaySelect.getIndex()).getPayId();

                //取得商品ID             mc_id
                String mc_id = payStallDTOList.get(adapterPayDetailed.getIndex()).getId();

                //取得商品货币             currency_code
                String currency_code = payStallDTOList.get(adapterPayDetailed.getIndex()).getCurrency();

                //取得商品金额             money
                double money = payStallDTOList.get(adapterPayDetailed.getIndex()).getMoney();

                //发起支付请求
                payInfo(lct_pay_id, mc_id, currency_code, money);
            }

            // Left empty, so the repeat taps the listener reports here are dropped and no second
            // request starts.
            @Override
            protected void onFastClick() {

            }
        });


        /**支付选择栏被点击**/
        li_select.setOnClickListener(new CustomClickListener() {
            // Shows or hides the country grid and its method grid together, and switches the
            // button text between the two string resources to match.
            @Override
            protected void onSingleClick(View v) {
                if (flex) {
                    flex = false;
                    tv_pay_select.setText(getResId("string", "tz_pay_select_btn_one"));//收起
                    grid_nation.setVisibility(View.GONE);
                    grid_nation_pay_item.setVisibility(View.GONE);
                } else {
                    flex = true;
                    grid_nation.setVisibility(View.VISIBLE);
                    grid_nation_pay_item.setVisibility(View.VISIBLE);
                    tv_pay_select.setText(getResId("string", "tz_pay_select_btn_two"));//展开
                }
            }

            @Override
            protected void onFastClick() {

            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // JavaScript and file access are on so the payment page loaded by payPayPal can run and
        // call back through the "android" bridge.
        WebSettings webSettings = web_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(100);//添加解决界面放大问题
        // Exposes JiaoHu to page scripts as window.android, which lets the page close this screen
        // by calling android.close().
        web_view.addJavascriptInterface(new JiaoHu(), "android");

        web_view.setWebViewClient(new WebViewClient() {

            @Override//处理webview中的url点击事件
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("BaseActivity", url);
                // Returning false lets the WebView load each link itself instead of handing it to
                // another app. The URL is only logged.
                return false;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // This request-based override applies on API 24 and later. It logs only the HTTP
                // method and also keeps loading inside the WebView.
                Log.e("BaseActivity", request.getMethod());
                return false;
            }
        });


        /**创建GirdVew视图的插件*/
        initGrid();


    }

    @Override
    public void initView(View view) {
        //************************************MyCard支付初始化
        MyCardUtil.getInstance().createBilling(PayTwoActivity.this);


        try {
            // The caller must put the order as a JSON object string under "payInfo". Its
            // goods_name becomes the title here, and its other keys feed the requests.
            payJson = new JSONObject(getIntent().getStringExtra("payInfo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        iv_back = (ImageView) findViewById(getResId("id", "iv_back"));
        tv_goods_name = (TextView) findViewById(getResId("id", "tv_goods_name"));
        rl_top = (LinearLayout) findViewById(getResId("id", "rl_top"));
        web_view = (WebView) findViewById(getResId("id", "web_view"));
        gv_active = (MyGridView) findViewById(getResId("id", "gv_active"));
        grid_specific_item = (MyGridView) findViewById(getResId("id", "grid_specific_item"));
        tv_price_one = (TextView) findViewById(getResId("id", "tv_price_one"));
        tv_price_two = (TextView) findViewById(getResId("id", "tv_price_two"));
        image_pay = (ImageView) findViewById(getResId("id", "image_pay"));


        grid_nation = (MyGridView) findViewById(getResId("id", "grid_nation"));
        grid_nation_pay_item = (MyGridView) findViewById(getResId("id", "grid_nation_pay_item"));


        li_select = (LinearLayout) findViewById(getResId("id", "li_select"));
        tv_pay_select = (TextView) findViewById(getResId("id", "tv_pay_select"));


        tv_tip_msg = (TextView) findViewById(getResId("id", "tv_tip_msg"));

        //************************************初始化配置信息
        tv_goods_name.setText(payJson.optString("goods_name"));

    }

    /**
     * sdk carries the selected pay id, while mc_id, currency_code and price come from the selected
     * tier and the order fields are copied from payJson. The request is built and sent on a new
     * thread while the progress dialog is shown.
     */
    private void payInfo(String sdk, String mc_id, String currency_code, double price) {
        this.showDialog();
        new Thread(() -> {
            Map<String, Object> params = new HashMap<>();
            // The server receives the pay id under the key "sdk".
            params.put("sdk", sdk);
            params.put("app_id", Global.getInstance().getAppId());//应用标识
            params.put("channel_id", Global.getInstance().getChannel_id());//渠道标识
            params.put("user_id", Global.getInstance().getUser_id());
            params.put("ext", "");//透传参数
            params.put("platform", "H5");//平台类型


            // price is the integer order price from payJson, defaulting to 0. It is kept separate
            // from money, which is the tier amount, and price_num is also what MyCard receives
            // below.
            int price_num = payJson.optInt("price", 0);
            params.put("price", price_num);//支付金额
            params.put("order_id", payJson.optString("order_id", ""));//充值成功后原路返回字段
            params.put("goods_name", payJson.optString("goods_name", ""));//商品名称
            params.put("goods_desc", payJson.optString("goods_desc", ""));//商品描述
            params.put("goods_id", payJson.optInt("goods_id", 0));//平台商品ID
            params.put("server_id", payJson.optInt("server_id", 0));//游戏服务器标识:
            params.put("server_name", payJson.optString("server_name", ""));//游戏服务器名称
            params.put("buy_num", payJson.optInt("buy_num", 1));//购买的物品数量
            params.put("role_id", payJson.optString("role_id", ""));//角色标识
            params.put("role_name", payJson.optString("role_name", ""));//角色名称
            params.put("notify_url", payJson.optString("notify_url", ""));//平台回调订单地址
            params.put("extra", payJson.optString("extra", ""));//cp透传参数
            params.put("sign", payJson.optString("sign", ""));
            params.put("fv", payJson.optInt("fv", 0));
            params.put("onlineSecond", payJson.optInt("onlineSecond", 0));
            params.put("level", payJson.optInt("level", 0));

            // mc_id is left out of the request when the tier has no id, for example a tier that
            // setPayItemData built from a method with an empty id.
            if (!TextUtils.isEmpty(mc_id)) {
                params.put("mc_id", mc_id);
            }
            params.put("currency_code", currency_code);
            params.put("money", price);

            Log.e("BaseActivity", params.toString());
            // Each stage of the request logs its own code through sdkLog.
            SDKInfo.sdkLog(PayTwoActivity.this, 918, "");
            HttpRequest.sendPost(TzApi.PAY_INFO, AppUtil.createLinkStringByGet(params), new CallBackUtil() {

                @Override
                public void onResponse(String response) {
                    //请求参数成功
                    SDKInfo.sdkLog(PayTwoActivity.this, 919, "");
                    try {
                        JSONObject json = new JSONObject(response);
                        // getJSONObject throws when data or pay_param is absent. The catch turns
                        // that into the onFailure toast.
                        JSONObject data = json.getJSONObject("data");
                        JSONObject payParam = data.getJSONObject("pay_param");

                        // is_mc equal to 1 routes to MyCard. The getString calls throw
                        // JSONException when a field is missing; that is caught below and shown
                        // as a failure, and no payment starts.
                        if (payParam.optInt("is_mc", 0) == 1) {
                            //参数处理
                            String order_id = payParam.getString("order_id");
                            String notify_url = payParam.getString("notify_url");
                            String auth_code = payParam.getString("auth_code");
                            //传递参数
                            SDKInfo.sdkLog(PayTwoActivity.this, 963, "");
                            // optInt gives 0 when is_first_charge is absent.
                            int isFirstCharge = data.optInt("is_first_charge");

                            //*****************************************跳转Activity

                            MyCardUtil.getInstance().StartPayActivityForResult(auth_code, order_id, notify_url, isFirstCharge, price_num, currency_code);

                        } else {

                            // Any is_mc value other than 1, including a missing key, takes the
                            // web-page route.
                            SDKInfo.sdkLog(PayTwoActivity.this, 966, "");
                            //paypal支付
                            payPayPal(data);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Sends parse errors through the same toast and failure log as a network
                        // failure.
                        onFailure(0, ErrorService.getErrorMsg(e));
                    }

                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // Shows the server or parse message to the player, and no retry is made.
                    ToastUtil.toastLongMessage(getApplicationContext(), msg);
                    SDKInfo.sdkLog(PayTwoActivity.this, 920, "");
                }
            });
            closeDialog();
        }).start();
    }

    final void payPayPal(JSONObject data_info) {
        JSONObject payParam = data_info.optJSONObject("pay_param");
        // optJSONObject would return null if pay_param were missing. onResponse calls this method
        // only after getJSONObject("pay_param") has succeeded.
        final String pay_url = payParam.optString("pay_url");
        final String pfOrderId = payParam.optString("order_id");
        //打开web_view
        rl_top.setVisibility(View.GONE);
        web_view.setVisibility(View.VISIBLE);
        // Polling starts right after the load call with count 0, whether or not the page has
        // finished loading.
        web_view.loadUrl(pay_url);

        //***************************************************开始轮询订单状态
        OrderCheck(pfOrderId, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to MyCardUtil, which handles the one started by
        // StartPayActivityForResult.
        super.onActivityResult(requestCode, resultCode, data);
        //************************************MyCard支付结果处理
        MyCardUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    //**************************************初始化GirdVew视图
    public void initGrid() {
        /**上报SDK方面*/
        SDKInfo.sdkLog(TzService.getInstance().context, 960, "");

        /**创建线程查询支付信息*/
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Asks the server for the pay list for this order's price and goods, sending the
                // token along with the app, channel and user ids.
                Map<String, Object> params = new HashMap<>();
                params.put("app_id", Global.getInstance().getAppId());
                params.put("channel_id", Global.getInstance().getChannel_id());
                params.put("user_id", Global.getInstance().getUser_id());
                params.put("token", Global.getInstance().getToken());
                params.put("money", payJson.optInt("price", 0));
                params.put("goods_desc", payJson.optString("goods_desc"));
                params.put("goods_name", payJson.optString("goods_name"));
                params.put("goods_id", payJson.optString("goods_id"));
                // The response "data" is an array of countries. Each country has name,
                // national_flag_img and a "payment" array of methods, and each method may have
                // "pay_stall" tiers.
                HttpRequest.sendPost(TzApi.PAY_LIST, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                    @Override
                    public void onResponse(String response) {
                        SDKInfo.sdkLog(TzService.getInstance().context, 961, "");
                        try {
                            JSONObject productLists = new JSONObject(response);

                            JSONArray data = productLists.getJSONArray("data");

                            PayNation payNation = null;
                            List<PayNation> list_nation = new ArrayList<>();

                            // Builds one PayNation per country. Inside this loop, payment and
                            // payStallDTOList are local lists that hide the fields of the same
                            // names, and the fields are touched only after the loop.
                            for (int a = 0; a < data.length(); a++) {
                                payNation = new PayNation();
                                payNation.setName(data.getJSONObject(a).getString("name"));//国家名称
                                payNation.setNationalFlagImg(data.getJSONObject(a).getString("national_flag_img"));//国家logo

                                //各个国家的支付列表
                                JSONArray payment_list = data.getJSONObject(a).getJSONArray("payment");
                                PayNation.PaymentDTO paymentDTO = null;
                                // A fresh list is made for each country, so each PayNation keeps
                                // its own methods.
                                List<PayNation.PaymentDTO> payment = new ArrayList<>();

                                for (int i = 0; i < payment_list.length(); i++) {
                                    paymentDTO = new PayNation.PaymentDTO();
                                    // Each method carries its country's name and flag, and that
                                    // name is what the name field later records.
                                    paymentDTO.setName(data.getJSONObject(a).getString("name"));//国家名称
                                    paymentDTO.setNationalFlagImg(data.getJSONObject(a).getString("national_flag_img"));//国家logo


                                    paymentDTO.setPayId(payment_list.getJSONObject(i).optString("pay_id"));//获取pay_id
                                    paymentDTO.setPayMsg(payment_list.getJSONObject(i).optString("pay_msg"));//获取pay_msg
                                    paymentDTO.setPayImg(payment_list.getJSONObject(i).optString("pay_img"));//获取pay_img
                                    paymentDTO.setCurrency(payment_list.getJSONObject(i).optString("currency"));//获取currency
                                    paymentDTO.setTip_msg(payment_list.getJSONObject(i).optString("tip_msg"));//获取tip_msg
                                    // optDouble returns NaN when money is missing.
                                    paymentDTO.setMoney(payment_list.getJSONObject(i).optDouble("money"));
                                    paymentDTO.setId(payment_list.getJSONObject(i).optString("id"));


                                    /**获取支付所有面板*/
                                    JSONArray pay_stall = payment_list.getJSONObject(i).optJSONArray("pay_stall");

                                    PayNation.PaymentDTO.PayStallDTO payStallDTO = null;
                                    List<PayNation.PaymentDTO.PayStallDTO> payStallDTOList = new ArrayList<>();
                                    // pay_stall is optional. A missing array leaves this list
                                    // empty, and setPayItemData later covers that case with a
                                    // single built tier.
                                    for (int j = 0; pay_stall != null && j < pay_stall.length(); j++) {
                                        payStallDTO = new PayNation.PaymentDTO.PayStallDTO();

                                        payStallDTO.setId(pay_stall.getJSONObject(j).optString("id"));//获取id

                                        payStallDTO.setCurrency(pay_stall.getJSONObject(j).optString("currency"));//获取currency
                                        payStallDTO.setMoney(pay_stall.getJSONObject(j).optDouble("money"));//获取money
                                        payStallDTO.setGoodsName(pay_stall.getJSONObject(j).optString("goods_name"));//获取goods_name

                                        payStallDTOList.add(payStallDTO);
                                    }


                                    paymentDTO.setPayStall(payStallDTOList);
                                    payment.add(paymentDTO);
                                }
                                payNation.setPayment(payment);
                                list_nation.add(payNation);
                            }

                            /**创建支付框面板数据*/
                            if (list_nation.size() > 0 && list_nation.get(0).getPayment().size() > 0) {
                                //设置默认支付（第一个国家的第一个支付）
                                payment.addAll(list_nation.get(0).getPayment());
                                // Defaults to the first method of the first country. Nothing is
                                // built when the list is empty or the first country has no
                                // methods, so the adapters stay null and the pay button does
                                // nothing.
                                payId = payment.get(0).getPayId();//记录当前使用的支付ID
                                name = payment.get(0).getName();//记录pay_id的name值

                                /**创建适配器*/
                                adapterPaySelect = new AdapterPaySelect(PayTwoActivity.this, payment, gv_active, new AdapterPaySelect.CallBack() {
                                    // On a method switch, the old tiers are cleared before
                                    // setPayItemData appends the new ones, because that method
                                    // never clears. Then the tier highlight goes back to 0 and the
                                    // price shows the first tier.
                                    @Override
                                    public void onCut(int id) {
                                        //切换支付方式后，刷新其档位列表
                                        payStallDTOList.clear();//将其余下的一级菜单的内容列表清空
                                        setPayItemData(id);
                                        /**刷新面板*/
                                        adapterPayDetailed.setIndex(0);
                                        adapterPayDetailed.notifyDataSetChanged();

                                        // id is used as an index into payment, the same list
                                        // handed to this adapter.
                                        payId = payment.get(id).getPayId();//记录当前使用的支付ID
                                        name = payment.get(id).getName();//记录pay_id的name值

                                        /**设置全部支付*/
                                        adapterNationPayItem.setState(payId, name);
                                        adapterNationPayItem.notifyDataSetChanged();

                                        //*************************************************显示价格
                                        setPrice(0);
                                    }
                                });
                                // setPayItemData(0) must run after this and before setPrice(0),
                                // which reads adapterPaySelect.getIndex() and
                                // payStallDTOList.get(0).
                                gv_active.setAdapter(adapterPaySelect);


                                /**设置当前支付面板信息，默认显示第一个*/
                                setPayItemData(0);

                                /**点击支付面按钮被点击*/

                                adapterPayDetailed = new AdapterPayDetailed(PayTwoActivity.this, payStallDTOList, new AdapterPayDetailed.CallBack() {
                                    // Picking a tier only updates the price display. The pay
                                    // button reads the highlighted index from this adapter when
                                    // tapped.
                                    @Override
                                    public void onCut(int id) {

                                        //*************************************************显示价格
                                        setPrice(id);
                                    }
                                });
                                // adapterPayDetailed was handed the field payStallDTOList, which
                                // setPayItemData(0) has just filled.
                                grid_specific_item.setAdapter(adapterPayDetailed);


                                /**设置对应的价格*/
                                setPrice(0);


                                /**
                                 * 制作支付面板
                                 * */
                                adapterNation = new AdapterNation(PayTwoActivity.this, list_nation, grid_nation, new AdapterNation.CallBack() {
                                    // Picking a country only changes the methods offered in
                                    // grid_nation_pay_item. payment and the selected method stay
                                    // as they were until a method there is tapped.
                                    @Override
                                    public void onCut(int id) {
                                        //清理列表
                                        list_payment_nation.clear();
                                        //添加数据
                                        list_payment_nation.addAll(list_nation.get(id).getPayment());
                                        //刷新适配器
                                        adapterNationPayItem.notifyDataSetChanged();
                                    }
                                });
                                grid_nation.setAdapter(adapterNation);


                                // Seeds the country method grid with the first country, matching
                                // the default selection.
                                list_payment_nation.addAll(list_nation.get(0).getPayment());
                                adapterNationPayItem = new AdapterNationPayItem(PayTwoActivity.this, list_payment_nation, grid_nation_pay_item, new AdapterNationPayItem.CallBack() {
                                    @Override
                                    public void onCut(String pay_id, String pay_name, PayNation.PaymentDTO paymentDTO) {
                                        // When a method is taken from the country panel, an entry
                                        // in payment with the same pay id is removed, the chosen
                                        // method is put first, and the method highlight, tiers and
                                        // price are reset to index 0. For example, with payment
                                        // [A, B, C] and B picked, removal gives [A, C] and
                                        // insertion gives [B, A, C]. A method from another country
                                        // is simply added at the front, which grows the list.
                                        payId = pay_id;
                                        name = pay_name;

                                        //删除集合中的指定数据
                                        for (int i = 0; i < payment.size(); i++) {
                                            if (payment.get(i).getPayId().equals(payId)) {
                                                payment.remove(i);
                                            }
                                        }
                                        //将指定数据插入到第一个
                                        payment.add(0, paymentDTO);

                                        // The highlight must be at 0 before setPrice(0), which
                                        // takes the tip message from payment at that index.
                                        adapterPaySelect.setIndex(0);
                                        adapterPaySelect.notifyDataSetChanged();

                                        // Follows the same clear-then-fill order as the method
                                        // switch above.
                                        payStallDTOList.clear();
                                        setPayItemData(0);

                                        adapterPayDetailed.setIndex(0);
                                        adapterPayDetailed.notifyDataSetChanged();

                                        //*************************************************显示价格
                                        setPrice(0);
                                    }
                                });

                                // Marks the default method in the country grid before the adapter
                                // is attached.
                                adapterNationPayItem.setState(payId, name);
                                grid_nation_pay_item.setNumColumns(2);
                                grid_nation_pay_item.setAdapter(adapterNationPayItem);
                            }


                        } catch (JSONException e) {
                            // A malformed pay list is only printed. The panels stay empty and the
                            // pay button stays inactive.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // The failure is only logged. The player gets no message and the list is
                        // not requested again.
                        SDKInfo.sdkLog(TzService.getInstance().context, 962, "");
                    }
                });
            }
        }).start();


    }


    /**
     * 显示提示信息与所选档位的价格
     */
    public void setPrice(int id) {
        // The tip comes from the highlighted method, not from the tier. id must be a valid index
        // into payStallDTOList.
        String tip_msg = payment.get(adapterPaySelect.getIndex()).getTip_msg();
        // A null or empty tip clears the text. In portrait the view is also hidden, while in
        // landscape it is left as it is with no text.
        if (TextUtils.isEmpty(tip_msg)) {
            tv_tip_msg.setText("");

            //设置不可见
            if (this.portrait) {
                tv_tip_msg.setVisibility(View.GONE);
            }
        } else {
            if (this.portrait) {
                tv_tip_msg.setVisibility(View.VISIBLE);
            }
            tv_tip_msg.setText(tip_msg);
        }

        tv_price_one.setText(payStallDTOList.get(id).getCurrency());

        // Appending "" turns the amount into text, so 4.99 shows as "4.99" and 5 shows as "5.0".
        tv_price_two.setText(payStallDTOList.get(id).getMoney() + "");

    }

    /**
     * 填充所选支付方式的档位列表
     */

    public void setPayItemData(int index) {
        // Appends to payStallDTOList without clearing it, so callers clear the list first.
        // Afterwards the list holds at least one tier, and the pay-list parse gives every method a
        // non-null tier list.
        if (payment.get(index).getPayStall().size() > 0) {
            // Several tiers are laid out in two columns.
            payStallDTOList.addAll(payment.get(index).getPayStall());

            //显示两列
            grid_specific_item.setNumColumns(2);

        } else {
            //无档位时，用支付方式本身的金额生成一个档位

            PayNation.PaymentDTO.PayStallDTO payStallDTO = new PayNation.PaymentDTO.PayStallDTO();

            // A method without tiers becomes a single tier with the method's own currency, amount
            // and id plus the order's goods name, and is shown in one column.
            payStallDTO.setCurrency(payment.get(index).getCurrency());
            payStallDTO.setMoney(payment.get(index).getMoney());
            payStallDTO.setGoodsName(payJson.optString("goods_name", ""));
            payStallDTO.setId(payment.get(index).getId());


            payStallDTOList.add(payStallDTO);

            //显示一列
            grid_specific_item.setNumColumns(1);
        }


    }

    /**
     * 与H5（触发窗口关闭功能）
     */
    public class JiaoHu {
        /**
         * Page script calls this on a WebView background thread rather than the main thread. It
         * toasts the tz_pay_succeed string and closes this screen.
         */
        @JavascriptInterface
        public void close() {
            ToastUtil.toastLongMessage(PayTwoActivity.this, PayTwoActivity.this.getResources().getString(FileUtil.getResIdFromFileName(PayTwoActivity.this, "string", "tz_pay_succeed")));
            finish();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (hasFocus) {
                // Reapplies sticky immersive full screen each time the window regains focus,
                // hiding the status and navigation bars. These flags need API 19, hence the KITKAT
                // check.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                );
            }
        }
    }


    /**
     * 向服务器查询订单是否支付完成，未完成则延时重试
     *
     * @param order_id
     * @param Count    已请求次数
     */
    public void OrderCheck(String order_id, int Count) {
        // Count is the number of earlier checks made for this order.
        Log.v("ralvenorSdk", "第" + Count + "次请求，订单号：" + order_id);
        // num is the retry limit and time is the delay between checks in seconds, both read from
        // Global on every call.
        final int num = Global.getInstance().getRazer_pay_retry_total();
        final int time = Global.getInstance().getRazer_pay_retry_span();
        final String orderId = order_id;
        // Checks run for Count 0 through num, so at most num+1 requests are made. For example, num
        // 3 allows counts 0, 1, 2 and 3 and stops at 4.
        if (Count > num) {

            return;
        }
        final int nextCount = Count + 1;
        // Each check sends its GET on a new thread. The next attempt is scheduled on the main
        // looper and then starts another thread.
        Runnable runnable = () -> {
            Map<String, Object> params = new HashMap<>();
            params.put("order_id", orderId);
            params.put("token", Global.getInstance().getToken());
            params.put("user_id", Global.getInstance().getUser_id());
            params.put("channel_id", Global.getInstance().getChannel_id());
            params.put("app_id", Global.getInstance().getAppId());
            Log.v("ralvenorSdk", "order_id=" + orderId);


            HttpRequest.sendGet(TzApi.ORDER_INFO, AppUtil.createLinkStringByGet(params), new CallBackUtil() {
                @Override
                public void onResponse(String response) {
                    Log.v("ralvenorSdk", "成功" + response);
                    try {
                        JSONObject jsonAll = new JSONObject(response);
                        // getJSONObject throws when data is missing. The catch passes that to
                        // onFailure, which retries.
                        JSONObject data = jsonAll.getJSONObject("data");
                        //*************************************平台唯一订单号，未完成时用它再请求一次
                        String pf_order_id = data.optString("pf_order_id");
                        String product_name = data.optString("product_name");
                        double usd_amount = data.optDouble("usd_amount", 0);
                        String currency_code = data.optString("currency_code");


                        // A pay_finish value above 0 ends polling with nothing further scheduled.
                        // Any other value schedules another check.
                        int pay_finish = data.optInt("pay_finish", 0);
                        if (pay_finish > 0) {
                            //*************************************开始上报
                            if (usd_amount >= 1) {
                                // Reached only for amounts of at least 1 USD. Smaller finished
                                // orders end polling with nothing reported.
                                Log.v("ralvenorSdk", "进行上报" + usd_amount);
                                AppEventsLogger logger = AppEventsLogger.newLogger(TzService.getInstance().context);
                                Bundle params = new Bundle();
                                params.putString("price", "" + usd_amount);
                                params.putString("fb_currency", "USD");
                                // Logs the Facebook ADDED_TO_WISHLIST event with usd_amount as its
                                // value and the USD price in its parameters.
                                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, usd_amount, params);

                                // eventDPurchase
                                Bundle eventDPurchase = new Bundle();
                                eventDPurchase.putString("UserId", String.valueOf(Global.getInstance().getUser_id()));
                                eventDPurchase.putString("price", "" + usd_amount);//根据订单获取充值的USD
                                eventDPurchase.putString("currency", "USD");
                                eventDPurchase.putDouble("value", usd_amount);
                                // Sends the same amount to Firebase as a custom "DPurchase" event
                                // along with the user id.
                                TzService.getInstance().mFirebaseAnalytics.logEvent("DPurchase", eventDPurchase);
                            }
                        } else {
                            //循环

                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The retry uses the pf_order_id from the response rather than
                                    // the order id of this call. optString makes it an empty
                                    // string when that field is absent.
                                    OrderCheck(pf_order_id, nextCount);
                                }
                            }, time * 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(0, ErrorService.getErrorMsg(e));
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    Log.v("ralvenorSdk", errorCode + msg);
                    // Network and parse failures retry with the order id of this call after
                    // time*1000 ms, so a span of 5 gives 5000 ms, and each failure counts toward
                    // the limit.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OrderCheck(orderId, nextCount);
                        }
                    }, time * 1000);
                }
            });
        };
        // Returns at once, and results arrive through the callbacks.
        new Thread(runnable).start();


    }

}
