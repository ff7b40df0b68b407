/*
 * Inflates each listed layout in a plain Robolectric activity and checks that every named id
 * resolves to a view of the listed type. Names are resolved through getIdentifier in the
 * activity's package, and type names are searched across four packages. Faults are collected into
 * one list rather than failing at the first, so a single run reports every missing layout and
 * every mismatch.
 */
package example.game;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout the code names holds each view the code looks up in it, with the type the code casts it to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /** Layouts (variants with the same lookups joined by "|") and "id:Type" pairs, from the code's findViewById calls. */
    private static final String[][] LOOKUPS = {
        {"ralvenor_toast", "tv_toast:TextView"},
        {"small_dailog", "tv_content:TextView"},
        {"tz_auto_login|tz_auto_login_portraits", "iv_type_icon:ImageView tv_username:TextView tv_time:TextView tv_qiehuan:TextView"},
        {"ralvenor_fb_score_dialog", "image_close:ImageView image_url:ImageView btn_confirm:ImageView"},
        {"dialog_video", "videoView:VideoView iv_tg:ImageView"},
        {"ralvenor_side_round_dialog|ralvenor_side_round_dialog_portrait", "web_view:WebView rl_dismiss:RelativeLayout rl_webview:RelativeLayout view_white:View"},
        {"ralvenor_pop_alert_dialog", "tv_title:TextView tv_message:TextView"},
        {"tz_popup_container|tz_popup_container_portrait", "list_drop:ListView tv_prompt:TextView"},
        {"tz_popup_area", "tv_one:TextView tv_two:TextView tv_three:TextView tv_four:TextView tv_five:TextView"},
        {"ralvenor_exit_dialog", "exit_exit:Button exit_gift:Button exit_more:Button iv_clear:ImageView"},
        {"ralvenor_real_name_dialog|ralvenor_real_name_activity", "ii_middle:RelativeLayout li_container:LinearLayout"},
        {"ralvenor_activity_login|ralvenor_bind_phone_activity|ralvenor_update_activity", "ii_middle:RelativeLayout"},
        {"ralvenor_activity_xieyi|ralvenor_xieyi_web", "webview:WebView iv_back:ImageView"},
        {"ralvenor_transition_dialog|ralvenor_web_activity|ralvenor_floating_ball|ralvenor_login_phone_onekey", ""},
        {"ralvenor_pay", "activity_pay_close:ImageView activity_pay_goods_name_text:TextView activity_pay_price_txt:TextView"
                + " activity_pay_google_layout:RelativeLayout activity_pay_else_layout:RelativeLayout activity_pay_wx_check:CheckBox"
                + " activity_pay_zfb_check:CheckBox activity_pay_webview:PayWebView"},
        {"ralvenor_pay_two|ralvenor_pay_two_portrait", "iv_back:ImageView tv_goods_name:TextView rl_top:LinearLayout web_view:WebView"
                + " gv_active:MyGridView grid_specific_item:MyGridView tv_price_one:TextView tv_price_two:TextView image_pay:ImageView"
                + " grid_nation:MyGridView grid_nation_pay_item:MyGridView li_select:LinearLayout tv_pay_select:TextView tv_tip_msg:TextView"},
        {"ralvenor_pay_three_portrait", "iv_back:ImageView image_pay:TextView rl_top:LinearLayout web_view:WebView iv_zhu_nation:ImageView"
                + " tv_zhu_nation:TextView list_nation:ListView rl_nation:RelativeLayout rl_wallet_one:RelativeLayout"
                + " rl_wallet_two:RelativeLayout rl_wallet_three:RelativeLayout img_wallet_one:ImageView img_wallet_two:ImageView"
                + " img_wallet_three:ImageView grid_pay_item:GridView rl_dialog:RelativeLayout iv_dialog_back:ImageView tv_zhuyi:TextView"
                + " tv_more:TextView grid_pay_state:GridView rl_dialog_pay:RelativeLayout tv_zhuyi_title:TextView tv_zhuyi_content:WebView"},
        {"ralvenor_adapter_pay_select", "image_national_flag:ImageView image_pay:ImageView rl_pay_on:RelativeLayout rl_item_onclick:RelativeLayout"},
        {"ralvenor_adapter_pay_select_two_portrait", "img_wallet:ImageView"},
        {"ralvenor_adapter_pay_detailed|ralvenor_adapter_pay_detailed_portrait",
                "tv_price:TextView tv_goods_name:TextView image_pitch_on:ImageView rl_item_onclick:LinearLayout view_division:View"},
        {"ralvenor_adapter_pay_detailed_two_portrait", "rl_background:RelativeLayout tv_one:TextView tv_two:TextView image_gou:ImageView"},
        {"ralvenor_adapter_nation", "image_national_flag:ImageView tv_name:TextView view_division:View li_click:LinearLayout"},
        {"ralvenor_adapter_nation_new", "iv_zhu_nation:ImageView tv_zhu_nation:TextView"},
        {"ralvenor_adapter_nation_pay_item", "image_pay:ImageView tv_pay_id:TextView rl_pitch_on:RelativeLayout rl_item_onclick:RelativeLayout"},
        {"ralvenor_adapter_login|ralvenor_adapter_login_portrait", "iv_type_icon:ImageView tv_username:TextView tv_time:TextView tv_cy:TextView"},
        {"ralvenor_login_select|ralvenor_login_select_portrait", "iv_clear:ImageView tv_login_other:TextView iv_pull_down:ImageView"
                + " tz_login:Button iv_type_icon:ImageView tv_username:TextView tv_time:TextView li_pop:LinearLayout tv_cy:TextView"
                + " li_first_data:LinearLayout"},
        {"ralvenor_login_main|ralvenor_login_main_portrait", "tv_username_register:MyButton iv_clear:ImageView iv_back:ImageView"
                + " li_visitor:LinearLayout find_pwd:TextView li_phone_login:LinearLayout li_google_login:LinearLayout"
                + " image_visitor:MyImageView image_fb:MyImageView image_google:MyImageView tz_login_main:MyButton edit_user:EditText"
                + " edit_pwd:EditText pwd_hide:ImageButton li_pwd:LinearLayout li_other_login:LinearLayout li_login_fb:LinearLayout"
                + " google_login_btn:MyButton"},
        {"ralvenor_login_visitor|ralvenor_login_visitor_portrait", "tv_xieyi:TextView tv_xieyi_two:TextView iv_back:ImageView"
                + " pwd_hide:ImageButton edit_user:EditText edit_pwd:EditText iv_xieyi_agree:ImageView tz_register:Button"
                + " li_pwd:LinearLayout parent:LinearLayout"},
        {"ralvenor_login_phone", "iv_back:ImageView tv_xieyi:TextView btn_sms:Button edit_phone:EditText iv_xieyi_agree:ImageView"
                + " tz_login:Button edit_pwd:EditText li_pwd:LinearLayout"},
        {"ralvenor_login_pwd|ralvenor_login_pwd_portrait", "iv_back:ImageView tv_kefu:TextView tv_find:TextView btn_next:Button"
                + " edit_user:EditText edit_phone:EditText"},
        {"ralvenor_find_account|ralvenor_find_account_portrait", "iv_back:ImageView tv_kefu:TextView edit_phone:EditText btn_next:TextView"
                + " li_one:LinearLayout li_two:LinearLayout tv_account:TextView btn_copy:Button"},
        {"ralvenor_reset_pwd|ralvenor_reset_pwd_portrait", "iv_back:ImageView edit_verification:EditText edit_pwd:EditText btn_sms:Button"
                + " tv_kefu:TextView btn_reset:Button"},
        {"ralvenor_kefu|ralvenor_kefu_portrait", "iv_back:ImageView input:LinearLayout"},
        {"ralvenor_bind_phone", "btn_bind:Button edit_phone:EditText edit_verification:EditText btn_sms:Button iv_back:ImageView"},
        {"ralvenor_remove_bind", "tv_phone:TextView btn_confirm:Button btn_remove_bind:Button tv_kefu:TextView iv_back:ImageView"},
        {"ralvenor_remove_phone_execute", "iv_back:ImageView edit_phone:EditText editVerification:EditText btn_sms:Button btn_remove_bind:Button"},
        {"ralvenor_addiction_remind", "btn_real_name:Button tv_content:TextView iv_clear:ImageView"},
        {"ralvenor_user_real_name", "iv_clear:ImageView edit_user_name:EditText edit_id_number:EditText btn_next:Button"
                + " tv_real_name_content:TextView li_qiehuan:LinearLayout"},
        {"ralvenor_update_main", "update_cancel:Button update_away:Button"},
    };

    @Test
    public void everyLayoutHasTheViewsTheCodeLooksUp() throws Exception {
        // The bare activity supplies the resources and package name that id() resolves against.
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> faults = new ArrayList<>();
        for (String[] row : LOOKUPS) {
            for (String layout : row[0].split("\\|")) {
                // getIdentifier returns 0 for an unknown name; the layout is recorded as missing
                // and not inflated.
                if (id(activity, "layout", layout) == 0) {
                    faults.add(layout + " is missing");
                    continue;
                }
                // Inflated into a throwaway RelativeLayout with attach set to true, so the
                // returned root is that parent; findViewById searches below it.
                View root = LayoutInflater.from(activity).inflate(id(activity, "layout", layout), new RelativeLayout(activity), true);
                // The -1 limit keeps empty pieces, so "" gives a single empty piece, which is then
                // skipped.
                for (String pair : row[1].split(" ", -1)) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    String[] idType = pair.split(":");
                    // An id name that does not exist resolves to 0, findViewById returns null, and
                    // isInstance(null) is false, so the fault text shows "null".
                    View view = root.findViewById(id(activity, "id", idType[0]));
                    // isInstance also accepts subclasses of the listed type.
                    if (!type(idType[1]).isInstance(view)) {
                        faults.add(layout + "/" + idType[0] + " is " + view + ", not " + idType[1]);
                    }
                }
            }
        }
        // Comparing with an empty list makes a failure print every collected fault.
        assertEquals(List.of(), faults);
    }

    private static int id(Activity activity, String type, String name) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    /**
     * Packages are tried in order and the first match wins: "TextView" resolves in android.widget,
     * "WebView" in android.webkit and "View" in android.view.
     */
    private static Class<?> type(String name) throws ClassNotFoundException {
        for (String pkg : new String[]{"android.widget.", "android.webkit.", "android.view.", "com.ralvenor.sdk.ui.view."}) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        // A name found in none of the packages fails the whole test rather than being recorded as
        // a fault.
        throw new ClassNotFoundException(name);
    }
}
