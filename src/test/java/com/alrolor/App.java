package com.alrolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolor.alrolorFunctions.AlrolorApplication;
import com.markupartist.android.widget.ActionBar;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

/**
 * Drives the app as Android would under Robolectric: starts the launcher activity, runs the main
 * thread's clock, and opens each activity that the app starts.
 */
public class App {

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manifest's launcher activity, created and resumed. */
    public static Activity abre() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application().getPackageName());
        ResolveInfo info = application().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        return abre(new Intent(launcher).setClassName(application(), info.activityInfo.name));
    }

    private static final Map<Activity, ActivityController<? extends Activity>> controles = new HashMap<>();

    /** The activity the intent names, created and resumed. */
    @SuppressWarnings("unchecked")
    public static Activity abre(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controle = Robolectric.buildActivity(classe, intent).setup();
        controles.put(controle.get(), controle);
        return controle.get();
    }

    /** The activity goes behind another, as when that one opens over it. */
    public static void cobre(Activity activity) {
        controles.get(activity).pause().stop();
    }

    /** The activity comes back to the front, handed the result of the one that covered it. */
    public static void volta(Activity activity, Activity quemCobriu) {
        shadowOf(activity).receiveResult(quemCobriu.getIntent(), shadowOf(quemCobriu).getResultCode(), shadowOf(quemCobriu).getResultIntent());
        controles.get(activity).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the app from this screen and comes back to it (restart runs onStart too, as in volta). */
    public static void saiEVolta(Activity activity) {
        controles.get(activity).pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread's clock run for that long, running what falls due. */
    public static void espera(Duration tempo) {
        shadowOf(Looper.getMainLooper()).idleFor(tempo);
    }

    /** Waits, in real time, for what the app does on its own threads, running the main thread meanwhile. */
    public static void aguarda(long milissegundos) throws InterruptedException {
        long fim = System.currentTimeMillis() + milissegundos;
        while (System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, opened; null when it started none. */
    public static Activity proxima() throws ClassNotFoundException {
        Intent intent = shadowOf(application()).getNextStartedActivity();
        return intent == null ? null : abre(intent);
    }

    public static AlrolorApplication manager() {
        return (AlrolorApplication) application();
    }

    /** The text of the view with that id, as the screen shows it. */
    public static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** What the dialog shown last says, as one line. */
    public static String mensagem() {
        return String.join(" | ", textosDoDialogo());
    }

    /** The dialog shown last, or null. */
    public static Dialog dialogo() {
        return ShadowDialog.getLatestDialog();
    }

    /** What the dialog shown last says: its title, message and buttons. */
    public static List<String> textosDoDialogo() {
        List<String> textos = new ArrayList<String>();
        Dialog dialogo = dialogo();
        if (dialogo != null && dialogo.isShowing()) {
            junta(dialogo.getWindow().getDecorView(), textos);
        }
        return textos;
    }

    /** Taps the view, as a user does. */
    public static void toca(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button of the dialog shown last. */
    public static void tocaBotao(int qual) {
        Dialog dialogo = dialogo();
        if (dialogo instanceof android.support.v7.app.AlertDialog) {
            toca(((android.support.v7.app.AlertDialog) dialogo).getButton(qual));
        } else {
            toca(((android.app.AlertDialog) dialogo).getButton(qual));
        }
    }

    /** What the screen shows a user: its title bar's title and every visible text, in order. */
    public static List<String> textos(Activity activity) {
        List<String> textos = new ArrayList<String>();
        junta(activity.getWindow().getDecorView(), textos);
        return textos;
    }

    private static void junta(View view, List<String> textos) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ActionBar) {
            textos.add("[" + ((ActionBar) view).getTitle() + "]");
        } else if (view instanceof TextView) {
            TextView texto = (TextView) view;
            if (texto.getText().length() > 0) {
                textos.add(texto.getText().toString());
            } else if (texto.getHint() != null) {
                textos.add("(" + texto.getHint() + ")");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                junta(grupo.getChildAt(i), textos);
            }
        }
    }
}
