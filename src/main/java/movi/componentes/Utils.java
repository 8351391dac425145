/*
 * Per-screen helpers built around one Context: alert dialogs and toasts, dialer and WhatsApp
 * intents that fall back to a toast, pt-BR date and number formats, filling ERPDataTable rows, and
 * a blocking HTTP GET. IsFinishing and ToqueFeedback cast the context to Activity, so they need an
 * Activity context, while the static helpers need no context at all.
 */
package movi.componentes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import movi.componentes.bdutils.ERPDataTable;

/**
 * Helpers of a screen: dialogs, toasts, intents, formats.
 */
public class Utils {

    /**
     * pt-BR rules, with a comma as decimal separator and a dot for grouping; the number, date and
     * case helpers use them.
     */
    private static final Locale BRASIL = new Locale("pt", "BR");
    private Context ctx;

    public Utils(Context ctx) {
        this.ctx = ctx;
    }

    public static boolean StringEmpty(String valor) {
        // Whitespace-only text counts as empty: "  " gives true.
        return valor == null || valor.trim().isEmpty();
    }

    /** Brazilian format without the symbol: 1234.5 gives "1.234,50". */
    public static String FormatCurrency(double valor) {
        // Negative values get a leading minus: -5 gives "-5,00".
        return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(BRASIL)).format(valor);
    }

    public boolean IsFinishing() {
        Activity act = (Activity) ctx;
        // True from finish() onward and after destruction, when a dialog can no longer be shown.
        return act.isFinishing() || act.isDestroyed();
    }

    public void MensagemAviso(String mensagem) {
        MensagemAviso(mensagem, null);
    }

    public void MensagemAviso(String mensagem, Constantes.OnBtnOk listener) {
        Mensagem("Aviso", mensagem, listener);
    }

    public void MensagemConfirmacao(String mensagem) {
        MensagemConfirmacao(mensagem, null);
    }

    public void MensagemConfirmacao(String mensagem, Constantes.OnBtnOk listener) {
        Mensagem("Confirmação", mensagem, listener);
    }

    /** The listener is called once the dialog is gone, whether by OK or by back. */
    private void Mensagem(String titulo, final String mensagem, final Constantes.OnBtnOk listener) {
        // OK has no click listener: it just dismisses the dialog, which fires the dismiss listener
        // below.
        AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle(titulo).setMessage(mensagem)
                .setPositiveButton("OK", null).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Utils itself is passed as the sender.
                if (listener != null) listener.onSelected(Utils.this, mensagem);
            }
        });
        dialog.show();
    }

    public void MensagemToast(String mensagem, boolean curto) {
        Toast.makeText(ctx, mensagem, curto ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public boolean IsEqual(String valor1, String valor2) {
        // Null-safe: two nulls are equal, but null and "" are not.
        return valor1 == null ? valor2 == null : valor1.equals(valor2);
    }

    public void ToqueFeedback() {
        ((Activity) ctx).getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    public void ChamarWhats(String telefone, String mensagem) {
        // Keeps the digits only: "(11) 91234-5678" gives "11912345678".
        String numero = telefone.replaceAll("\\D", "");
        // Numbers of up to 11 digits get Brazil's 55, so the example becomes "5511912345678";
        // longer numbers are sent as they are.
        if (numero.length() <= 11) numero = "55" + numero;
        // The message is URL-encoded so that spaces and & survive in the query.
        AbreIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?phone=" + numero + "&text=" + Uri.encode(mensagem))), "WhatsApp não está instalado.");
    }

    public void Discar(String telefone) {
        // ACTION_DIAL opens the dialer with the digits filled in and needs no call permission.
        AbreIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telefone.replaceAll("\\D", ""))), "Nenhum aplicativo de telefone disponível.");
    }

    private void AbreIntent(Intent intent, String mensagemFalha) {
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MensagemToast(mensagemFalha, false);
        }
    }

    public Date StringToDate(String valor, String formato) {
        try {
            // Returns null when the text doesn't start with the pattern; parsing is lenient by
            // default, so an out-of-range day rolls into the next month instead of failing.
            return new SimpleDateFormat(formato, BRASIL).parse(valor);
        } catch (ParseException e) {
            return null;
        }
    }

    public String dateToString(Date data, String formato) {
        return new SimpleDateFormat(formato, BRASIL).format(data);
    }

    /** One row per line of dados, with the columns named by grupo. */
    public void AlimentaDataTable(ERPDataTable dt, Geral.TGrupoCampos grupo, Geral.TListaDados dados) {
        if (dados == null || dados.Dados == null) return;
        for (String[] linha : dados.Dados) {
            ERPDataTable.ERPDataRow row = dt.NovaLinha();
            // Stops at the shorter of the names and the row: extra values are dropped and missing
            // ones are left unset.
            for (int i = 0; i < grupo.Campos.length && i < linha.length; i++) {
                row.SetValue(grupo.Campos[i], linha[i]);
            }
        }
    }

    public String GerenateUID() {
        // A random type-4 UUID, 36 characters with hyphens.
        return UUID.randomUUID().toString();
    }

    public String PrimeiraPalavra(String texto) {
        if (StringEmpty(texto)) return "";
        // Trims, then splits on runs of whitespace: "  bom  dia" gives "bom".
        return texto.trim().split("\\s+")[0];
    }

    public String PrimeiraLetraPalavraMaiuscula(String texto) {
        if (StringEmpty(texto)) return "";
        // Capitalizes only the first letter of the whole text and lowercases the rest: "BOM DIA"
        // gives "Bom dia".
        return texto.substring(0, 1).toUpperCase(BRASIL) + texto.substring(1).toLowerCase(BRASIL);
    }

    /** The body of the answer, or "" when the address can't be read. */
    public String HttpGet(String endereco) {
        try {
            // Blocks for up to 10 s to connect and 10 s per read, so it can't run on the main
            // thread; an HTTP error status also gives "".
            HttpURLConnection con = (HttpURLConnection) new URL(endereco).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = in.read(buffer)) > 0) out.write(buffer, 0, lidos);
            in.close();
            // Decodes as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
