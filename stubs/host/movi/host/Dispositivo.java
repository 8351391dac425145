/*
 * Stand-in for the device, under Robolectric: starts a screen with its extras, lets the worker
 * threads' results reach the main looper, and reads what the screen shows. Used by the start
 * command (Iniciar) and by the tests.
 */
package movi.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import movi.componentes.Geral;
import movi.concessionaria.StreamService;

import static org.robolectric.Shadows.shadowOf;

public class Dispositivo {

    public static ServidorConcessionaria servidor;

    /** Starts the server with a data file on a free port and saves its user settings, pointed at it, as the app's. */
    public static ServidorConcessionaria liga(String arquivo) throws Exception {
        servidor = new ServidorConcessionaria(arquivo);
        servidor.inicia(0);
        servidor.dados.Configuracoes.URLServidor = servidor.endereco();
        grava(servidor.dados.Configuracoes);
        return servidor;
    }

    public static void grava(Geral.TConfiguracoes configuracoes) {
        RuntimeEnvironment.getApplication().getSharedPreferences("CONFIGURACOES", Context.MODE_PRIVATE).edit()
                .putString("CONFIGURACOES", new Gson().toJson(configuracoes)).commit();
    }

    /** Extras as NOME=valor pairs split by commas: a trailing L makes a long, true/false a boolean, digits an int. */
    public static Intent intent(Class<? extends Activity> tela, String extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), tela);
        for (String par : extras.split(",")) {
            if (!par.contains("=")) continue;
            String nome = par.substring(0, par.indexOf('=')).trim(), valor = par.substring(par.indexOf('=') + 1).trim();
            if (valor.matches("-?\\d+L")) intent.putExtra(nome, Long.parseLong(valor.substring(0, valor.length() - 1)));
            else if (valor.matches("-?\\d+")) intent.putExtra(nome, Integer.parseInt(valor));
            else if (valor.equals("true") || valor.equals("false")) intent.putExtra(nome, Boolean.parseBoolean(valor));
            else intent.putExtra(nome, valor);
        }
        return intent;
    }

    /** The radio service, running as long as the test's app: bound by whoever binds it. */
    public static StreamService radio;

    public static <T extends Activity> ActivityController<T> abre(Class<T> tela, String extras) {
        Application aplicacao = RuntimeEnvironment.getApplication();
        if (radio == null || radio.getApplication() != aplicacao) {
            radio = Robolectric.buildService(StreamService.class).create().get();
            shadowOf(aplicacao).setComponentNameAndServiceForBindService(new ComponentName(aplicacao, StreamService.class), radio.onBind(null));
        }
        // FileProvider keeps its roots in a static cache; each test's app has other folders, as a new process would
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        ActivityController<T> controller = Robolectric.buildActivity(tela, intent(tela, extras)).setup();
        aguarda();
        return controller;
    }

    /** Runs what the worker threads (the app's unnamed Thread-N) post, until none is left running. */
    public static void aguarda() {
        BooleanSupplier livre = () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.isAlive() && t.getName().startsWith("Thread-"));
        do {
            aguarda(livre);
            // a few frames, so that what changed is laid out; what they run may start other threads
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        } while (!livre.getAsBoolean());
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static boolean aguarda(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condicao.getAsBoolean();
    }

    /** The visible texts of the screen and of the dialogs over it, top to bottom, and the last toast. */
    public static List<String> textos(Activity tela) {
        List<String> textos = new ArrayList<>();
        coleta(tela.getWindow().getDecorView(), textos);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) coleta(dialog.getWindow().getDecorView(), textos);
        }
        if (ShadowToast.getLatestToast() != null) textos.add("[toast] " + ShadowToast.getTextOfLatestToast());
        return textos;
    }

    private static void coleta(View view, List<String> textos) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) textos.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) coleta(grupo.getChildAt(i), textos);
        }
    }

    /** Types into the field showing this hint. */
    public static void digita(Activity tela, String dica, String texto) {
        ((TextView) procura(tela, dica)).setText(texto);
    }

    /** The first visible view showing exactly this text (or hint), on the newest dialog first, then the screen. */
    public static View procura(Activity tela, String texto) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).isShowing() ? procura(dialogs.get(i).getWindow().getDecorView(), texto) : null;
            if (v != null) return v;
        }
        return procura(tela.getWindow().getDecorView(), texto);
    }

    private static View procura(View view, String texto) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && (((TextView) view).getText().toString().equals(texto) || texto.equals(String.valueOf(((TextView) view).getHint())))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                View v = procura(grupo.getChildAt(i), texto);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the view showing this text (or the clickable view around it), then lets the results in. */
    public static void toca(Activity tela, String texto) {
        View v = procura(tela, texto);
        if (v == null) throw new AssertionError("não está na tela: " + texto + " em " + textos(tela));
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> lista = (AdapterView<?>) v.getParent();
            int posicao = lista.getPositionForView(v);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            lista.performItemClick(v, posicao, lista.getItemIdAtPosition(posicao));
            aguarda();
        } else {
            toca(v);
        }
    }

    public static void toca(View v) {
        // a person's pause between taps
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        v.performClick();
        aguarda();
    }
}
