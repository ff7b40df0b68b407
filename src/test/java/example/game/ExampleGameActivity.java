/*
 * A minimal game activity for the tests: on create it registers an init callback and starts the
 * SDK with a channel taken from the launching intent. Every SDK callback it receives is turned
 * into one line of text and appended to a shared static list that the tests assert on.
 */
package example.game;

import android.os.Bundle;

import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.ixlerex.tzchannellibrary.main.SDKBaseActivity;
import com.ralvenor.sdk.http.callback.InitCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game: its activity extends SDKBaseActivity, sets the init listener and starts the
 * SDK on create, and prints every callback it receives.
 */
public class ExampleGameActivity extends SDKBaseActivity {

    /** What the game received, in order. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IXLEREX.getInstance().setInitListener(new InitCallBack() {
            @Override
            public void onInitSuccess() {
                receive("onInitSuccess");
            }

            @Override
            public void onInitFailed() {
                receive("onInitFailed");
            }
        });
        // Tests choose a channel through the "channel" extra; without that extra the SDK starts
        // with channel "0".
        String channel = getIntent().getStringExtra("channel");
        IXLEREX.getInstance().agree(this, channel == null ? "0" : channel);
    }

    @Override
    public void LoginSuccess(String uid, String token, String authCode) {
        receive("LoginSuccess uid=" + uid + " token=" + token + " authCode=" + authCode);
    }

    @Override
    public void LoginFail(String msg, int code) {
        receive("LoginFail " + code + " " + msg);
    }

    private static void receive(String event) {
        System.out.println("[game] " + event);
        // The copy-on-write list lets a test iterate it while further callbacks are appended.
        received.add(event);
    }
}
