/*
 * Stand-in for the sign-in platforms (QQ and WeChat sign-in) that DBTLoginManagerImp asks: a
 * sign-in service is not rebuilt here. Its sign-in page is a plain dialog where the player types an
 * account name and presses the button of a platform (one per platform offered), or cancels. The
 * account's open id is made from the platform, the app id and the name, so the same name signs the
 * same account in again.
 */
package signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class SignInPlatform {

    private static final String TAG = "SignInPlatform(stand-in)";

    public interface Callback {
        void onSignedIn(String platform, String openId, String nickName);

        void onFailed(String msg);
    }

    private SignInPlatform() {
    }

    /** Shows the sign-in page for the platforms given (platform to app id, at most two). */
    public static void signIn(Activity act, Map<String, String> appIds, final Callback callback) {
        final List<String> platforms = new ArrayList<>(appIds.keySet());
        final List<String> ids = new ArrayList<>(appIds.values());
        final EditText name = new EditText(act);
        name.setHint("account name");
        AlertDialog.Builder builder = new AlertDialog.Builder(act)
                .setTitle("Sign in (stand-in)")
                .setView(name)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFailed("cancelled");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onFailed("cancelled");
                    }
                });
        for (int i = 0; i < platforms.size() && i < 2; i++) {
            final String platform = platforms.get(i);
            final String appId = ids.get(i);
            DialogInterface.OnClickListener signIn = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String nickName = name.getText().toString().trim();
                    if (nickName.isEmpty()) {
                        callback.onFailed("no account name");
                        return;
                    }
                    // Real QQ and WeChat sign-in get the open id from their own servers; this stub
                    // makes it a name-based MD5 UUID, written as 32 uppercase hex digits without
                    // dashes.
                    String openId = UUID.nameUUIDFromBytes((platform + ":" + appId + ":" + nickName)
                            .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase(Locale.ROOT);
                    Log.d(TAG, platform + " signed in " + nickName + " as " + openId);
                    callback.onSignedIn(platform, openId, nickName);
                }
            };
            String label = platform.toUpperCase(Locale.ROOT);
            if (i == 0) {
                builder.setPositiveButton(label, signIn);
            } else {
                builder.setNeutralButton(label, signIn);
            }
        }
        builder.show();
    }
}
