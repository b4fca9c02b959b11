/*
 * Shows a floating window with one download button over other apps through WindowManager. Callers
 * get a single shared instance from getInstance, which overwrites the URL and profile flag each
 * time. show adds the view on the main thread when the overlay permission allows it and can remove
 * it again after a given number of seconds, while hide removes it. A click either starts IDService
 * for a profile download or opens MainActivity with the URL, then hides the overlay; isShowing
 * keeps the view from being added or removed twice, and showCount tags each showing so older
 * timers are ignored.
 */
package io.lanrilix.instant.ui.overlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import io.lanrilix.instant.R;
import io.lanrilix.instant.service.IDService;
import io.lanrilix.instant.service.NotificationHelper;
import io.lanrilix.instant.ui.MainActivity;

public class OverlayView extends LinearLayout implements View.OnClickListener {
    /**
     * One view for the whole process, built with the context of the first getInstance call;
     * contexts passed later are ignored.
     */
    private static OverlayView instance = null;
    private Context context = null;
    private WindowManager windowManager;
    private String recentUrl;
    private boolean isShowing = false;
    /**
     * Raised on every showing; a pending hide timer acts only while it still equals the value
     * captured when that showing began.
     */
    private int showCount = 0;
    private ImageButton downloadButton;

    private int layoutType;

    private boolean isProfile = false;

    private OverlayView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rootView = layoutInflater.inflate(R.layout.view_overlay, this, false);

        addView(rootView);

        downloadButton = (ImageButton) rootView.findViewById(R.id.btnDownload);
        downloadButton.setOnClickListener(this);
    }

    /**
     * The last caller decides what the button downloads, since the URL and profile flag are
     * replaced on each call even while the overlay is visible.
     */
    public static OverlayView getInstance(Context context, String url, boolean isProfile) {
        if(instance == null) {
            instance = new OverlayView(context);
        }

        instance.setRecentURL(url);
        instance.setProfile(isProfile);

        return instance;
    }

    private void setProfile(boolean profile) {
        isProfile = profile;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDownload) {
            if (isProfile) {
                // Profile downloads go to the background service with action
                // "ProfileDownloadStart" and an initializing notification, while other URLs open
                // the main screen with "DownloadURL".
                Intent intent = new Intent(this.context, IDService.class);
                intent.putExtra("DownloadURL", recentUrl);
                intent.setAction("ProfileDownloadStart");
                this.context.startService(intent);
                NotificationHelper.getInstance(this.context).showInitializing();
            }
            else {
                Intent intent = new Intent(this.context, MainActivity.class);
                // NEW_TASK lets startActivity succeed when this context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.putExtra("DownloadURL", recentUrl);
                this.context.startActivity(intent);
            }
        }

        // Every click hides the overlay, whether or not it came from the download button.
        hide();
    }

    public void setRecentURL(String url) {
        this.recentUrl = url;
    }

    public void show(final int duration) {
        // isShowing is set before the posted work runs, so a second show call in the meantime does
        // nothing; it is reset if the permission turns out to be missing.
        if(!isShowing) {
            isShowing = true;
            final int shown = ++showCount;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    // From API 23, drawing over other apps needs the overlay permission; without
                    // it a toast explains and no window is added.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !Settings
                            .canDrawOverlays(context)) {
                        Toast.makeText(context, context.getString(R.string.ERROR_PERMISSION_DENIED_OVERLAY),
                                Toast.LENGTH_LONG).show();
                        isShowing = false;
                    }
                    else {
                        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        // API 26 and later require TYPE_APPLICATION_OVERLAY for such windows,
                        // while older versions use TYPE_SYSTEM_ALERT.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                        }
                        else {
                            layoutType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        }
                        // The window wraps its content, sits 30 pixels off center on each axis and
                        // is not focusable, so key input stays with the app underneath.
                        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                30, 30,
                                layoutType,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                                PixelFormat.TRANSLUCENT);
                        layoutParams.gravity = Gravity.CENTER;
                        windowManager.addView(instance, layoutParams);

                        // a duration of -1 keeps the overlay until it is clicked
                        if (duration != -1) {
                            // duration is in seconds: a value of 5 queues the hide 5000 ms later.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A timer left from an earlier showing does not hide this one.
                                    if (shown == showCount) {
                                        hide();
                                    }
                                }
                            }, duration * 1000);
                        }
                    }
                }
            });
        }
    }

    public void hide() {
        if(isShowing) {
            isShowing = false;
            // removeView runs only while showing, which pairs it with the single addView made in
            // show.
            windowManager.removeView(instance);
        }
    }
}
