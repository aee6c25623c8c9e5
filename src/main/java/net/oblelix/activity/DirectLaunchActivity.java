/*
 * Launches a game session from an intent that carries a "game" string extra. After a 1500 ms
 * pause, a submitted task posts StartSessionRunnable to the UI thread. startSession registers a
 * new user when no user id is stored, and otherwise logs in with the stored id and secret; each
 * request's response goes to its own callback. showErrorDialog maps an HTTP-style status to a
 * message, fades in the dialog container and shows a dialog whose closing finishes the activity.
 */
package net.oblelix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.anim.ViewAnimations;
import app.api.ApiCallback;
import app.api.LoginResponseHandler;
import app.api.RegisterResponseHandler;
import app.base.HostActivity;
import app.dialog.RestartErrorDialog;
import app.settings.SettingsStore;
import config.AppConfig;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import shared.app.activity.DismissClickListener;
import shared.app.activity.LoginCallback;
import shared.app.activity.SessionCallback;
import shared.app.activity.StartSessionRunnable;

import net.oblelix.PicoPico;
import net.oblelix.R;
import net.oblelix.api.model.game.Game;
import net.oblelix.api.model.user.UserValidationData;

/**
 * Activity for handling direct game launch intent.
 */
public final class DirectLaunchActivity extends HostActivity {

  /**
   * A stored user id equal to this value means no user exists yet, so startSession registers
   * instead of logging in.
   */
  public static final int DEFAULT_VALUE = 0;

  /**
   * Created in onCreate before the session task is submitted, so startSession can read it.
   */
  public SettingsStore settings;
  public String gameId;
  /**
   * Passed together with pendingId to deletePlay in onActivityResult.
   */
  public Game game;
  /**
   * Clicks go to DismissClickListener; showErrorDialog fades this view in behind each error
   * dialog.
   */
  public View dialogContainer;
  public long pendingId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Dropping the saved fragment state means super.onCreate does not restore fragments from a
    // previous instance.
    if (savedInstanceState != null) {
      // drop saved fragment state before restoring
      savedInstanceState.remove("android:support:fragments");
    }
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_direct_launch);
    dialogContainer = findViewById(R.id.dialog_container);
    dialogContainer.setOnClickListener(new DismissClickListener(this));

    settings = new SettingsStore(this);

    String extraGameId = getIntent().getStringExtra("game");
    // Without a "game" extra the activity stays on its layout and no session is started.
    if (extraGameId == null) {
      return;
    }
    gameId = extraGameId;

    PicoPico.Companion.submitTask(new Function0<Unit>() {
      @Override
      public Unit invoke() {
        try {
          // Waits 1500 ms inside the task, then runOnUiThread runs the session start on the UI
          // thread.
          Thread.sleep(1500L);
          DirectLaunchActivity.this.runOnUiThread(new StartSessionRunnable(DirectLaunchActivity.this));
          return Unit.INSTANCE;
        } catch (Throwable th) {
          // invoke cannot declare checked exceptions, so errors such as InterruptedException are
          // rethrown unchanged instead of being wrapped.
          throw sneakyThrow(th);
        }
      }
    });
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable is thrown as is; the return type lets
    // callers write "throw sneakyThrow(th)".
    throw (T) thrown;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only this request code is handled; the deletePlay callback ignores its integer argument and
    // finishes the activity.
    if (requestCode == 0x09DD) {
      PicoPico.Companion.getApi().deletePlay(game, pendingId, new Function1<Integer, Unit>() {
        @Override
        public Unit invoke(Integer integer) {
          finish();
          return Unit.INSTANCE;
        }
      });
    }
  }

  public static final void startSession(final DirectLaunchActivity activity) {
    if (activity.settings.getUserId() == DEFAULT_VALUE) {
      // no stored user yet: log in first
      PicoPico.Companion.getApi().getService().postRegister().enqueue(new ApiCallback<>(new RegisterResponseHandler(new LoginCallback(activity))));
    } else {
      SharedPreferences preferences = activity.settings.prefs;
      // secret stays null only when prefs is null, and then requireNonNull throws before any login
      // request is sent; a missing key gives "".
      String secret = null;
      if (preferences != null) {
        secret = preferences.getString("user_secret", "");
      }
      PicoPico.Companion.getApi().getService().postLogin(
          new UserValidationData(activity.settings.getUserId(), Objects.requireNonNull(secret))
      ).enqueue(new ApiCallback<>(new LoginResponseHandler(new SessionCallback(activity))));
    }
  }

  public static final void showErrorDialog(final DirectLaunchActivity activity, int status) {
    // For example, 503 goes to the maintenance message, and 404 falls through to the default
    // communication error.
    switch (status) {
      case 401: {
        ViewAnimations.animate(activity.dialogContainer, View.VISIBLE, 0.0F, activity.dialogContainer, 300L).alpha(1.0F);
        String message = activity.getResources().getString(R.string.invalid_session_error);
        RestartErrorDialog.ErrorDialogFactory.INSTANCE.create(activity, message, true, activity::onDialogClosed);
        break;
      }
      case 402: {
        ViewAnimations.animate(activity.dialogContainer, View.VISIBLE, 0.0F, activity.dialogContainer, 300L).alpha(1.0F);
        if (AppConfig.DEBUG) {
          Log.e("PicoPico", "Communication error");
        }
        if (AppConfig.DEBUG) {
          StackTraceElement[] trace = new Throwable().getStackTrace();
          for (int i = 0, j = trace.length - 1; i <= j; i++) {
            String line = (trace.length - i) + " " + trace[i].getClassName() + "#" + trace[i].getMethodName();
            if (AppConfig.DEBUG) {
              Log.e("PicoPico", line);
            }
          }
        }
        String message = activity.getResources().getString(R.string.need_premium_error);
        RestartErrorDialog.ErrorDialogFactory.INSTANCE.create(activity, message, true, activity::onDialogClosed);
        break;
      }
      case 502:
      case 503: {
        ViewAnimations.animate(activity.dialogContainer, View.VISIBLE, 0.0F, activity.dialogContainer, 300L).alpha(1.0F);
        String message = activity.getResources().getString(R.string.maintenance_error);
        RestartErrorDialog.ErrorDialogFactory.INSTANCE.create(activity, message, true, activity::onDialogClosed);
        break;
      }
      default: {
        // Every branch fades the container from alpha 0 to 1 over 300 ms before creating its
        // dialog.
        ViewAnimations.animate(activity.dialogContainer, View.VISIBLE, 0.0F, activity.dialogContainer, 300L).alpha(1.0F);
        String message = activity.getResources().getString(R.string.communication_error);
        RestartErrorDialog.ErrorDialogFactory.INSTANCE.create(activity, message, true, activity::onDialogClosed);
        break;
      }
    }
  }

  /**
   * Each error dialog passes this method as its close action, so closing any dialog ends the
   * activity.
   */
  public void onDialogClosed() {
    finish();
  }
}
