/*
 * Connects a screen's context and module to the user's settings and to the dealership server's
 * calls. The constructor loads the settings from shared preferences as one Gson-serialized
 * TConfiguracoes, and CarregaGravaConfiguracoes with GRAVAR writes them back. Each server method
 * packs its arguments into name/value pairs for Chamar, which posts them as JSON and turns any
 * failure into a result with Erro set. ChamarOk reduces that result to a boolean and leaves the
 * message for getMensagemErro. BuscaDadosAtendimento and AtualizaAtendimento also replace the
 * appointment's rows in the local OFI_SOLICITACAO tables through GravaSolicitacoes.
 */
package movi.componentes;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import componentes.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.ERPDataTable;

/**
 * A screen's link to the app: its context and module, the user's settings, and the calls to the
 * dealership's server (JSON over HTTP at Configuracoes.URLServidor). The server calls block, so
 * the screens make them on worker threads.
 */
public class Aplicacao {

    /**
     * Used for preferences, dialogs, intents and the database; Utils' IsFinishing and
     * ToqueFeedback cast this same context to Activity.
     */
    public Context ctx;
    /**
     * Together with configApp.DominioLogin it selects the DataBase instance that GravaSolicitacoes
     * writes to.
     */
    public Geral.TModuloApp Modulo;
    public Utils ut;
    /**
     * Filled from string resources in the constructor and never saved to preferences.
     */
    public Geral.TConfigApp configApp = new Geral.TConfigApp();
    /**
     * A load replaces this with a new object when preferences hold JSON, so a reference to the old
     * object taken before CarregaGravaConfiguracoes(CARREGAR) no longer sees the settings.
     */
    public Geral.TConfiguracoes Configuracoes = new Geral.TConfiguracoes();

    private final Gson gson = new Gson();
    /**
     * Holds the last accepted click time for each tag, in elapsedRealtime milliseconds.
     */
    private final HashMap<String, Long> ultimoClique = new HashMap<>();
    /**
     * ChamarOk and CalculaPeriodicosDMS set this; the other calls leave it unchanged, so read it
     * right after one of those two.
     */
    private String mensagemErro = "";

    public Aplicacao(Context ctx, Geral.TModuloApp modulo) {
        this.ctx = ctx;
        this.Modulo = modulo;
        this.ut = new Utils(ctx);
        configApp.DominioLogin = ctx.getString(R.string.DOMINIO_LOGIN);
        configApp.NomeAplicativo = ctx.getString(R.string.app_name);
        // Loading last means that with no saved preference the field defaults of TConfiguracoes
        // stay in place.
        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
    }

    public static String getAppSignature(Context ctx) {
        // The package name plus a dot: package com.example gives "com.example.".
        return ctx.getPackageName() + ".";
    }

    //region LOCAL

    public void CarregaGravaConfiguracoes(Geral.TTipoConfiguracao tipo) {
        // The same name is used both for the preferences file and for the single entry that holds
        // the whole settings object as JSON.
        SharedPreferences prefs = ctx.getSharedPreferences("CONFIGURACOES", Context.MODE_PRIVATE);
        if (tipo == Geral.TTipoConfiguracao.GRAVAR) {
            // commit writes synchronously, so the settings are on disk when this returns; the
            // whole object is rewritten each time.
            prefs.edit().putString("CONFIGURACOES", gson.toJson(Configuracoes)).commit();
        } else {
            String json = prefs.getString("CONFIGURACOES", null);
            // Gson builds the object through its no-argument constructor, so fields missing from
            // older JSON keep their initial values; with nothing stored, the current object stays.
            if (json != null) Configuracoes = gson.fromJson(json, Geral.TConfiguracoes.class);
        }
    }

    /** A second click with the same tag within half a second is dropped. */
    public boolean ValidClick(String tag) {
        // elapsedRealtime is monotonic, so a change of the wall clock can't shift the half-second
        // window.
        long agora = SystemClock.elapsedRealtime();
        Long ultimo = ultimoClique.get(tag);
        // Example: clicks at 1000 and 1400 ms differ by 400, so the second is dropped and 1000
        // stays stored; a click at 1600 is then accepted, because a dropped click doesn't restart
        // the window.
        if (ultimo != null && agora - ultimo < 500) return false;
        ultimoClique.put(tag, agora);
        return true;
    }

    /** True while the privacy policy is not accepted: the question is shown and the caller stops. */
    public boolean SolicitaPolitica() {
        // Once the policy is accepted this returns false without showing anything.
        if (Configuracoes.PoliticaAceita) return false;
        new AlertDialog.Builder(ctx).setTitle("Política de Privacidade")
                .setMessage("Para continuar, aceite a política de privacidade e o uso dos seus dados pela concessionária.")
                .setPositiveButton("Aceitar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved at once so the question isn't asked again after the app restarts.
                        Configuracoes.PoliticaAceita = true;
                        CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);
                    }
                })
                .setNegativeButton("Recusar", null).show();
        // Returns true even when the user then taps Aceitar, so the action has to be started again
        // to go ahead.
        return true;
    }

    /**
     * Compares the enum constant's name with the saved list, exactly and case-sensitively; an
     * empty list denies every function.
     */
    public boolean PermissaoFuncao(Geral.TDicFuncao funcao, boolean exibeMensagem) {
        for (String permitida : Configuracoes.FuncoesPermitidas) {
            if (permitida.equals(funcao.name())) return true;
        }
        return false;
    }

    public boolean PossuiCPFCadastrado() {
        // A blank or whitespace-only CPF counts as not registered, as Utils.StringEmpty decides.
        return !Utils.StringEmpty(Configuracoes.CPF);
    }

    public boolean ValidaCamposObrigatoriosLead() {
        // Name, phone and e-mail must all be non-blank.
        return !Utils.StringEmpty(Configuracoes.Nome) && !Utils.StringEmpty(Configuracoes.Telefone) && !Utils.StringEmpty(Configuracoes.Email);
    }

    /** A user is connected once registered: a name and an e-mail are saved. */
    public boolean Conectado() {
        return !Utils.StringEmpty(Configuracoes.Nome) && !Utils.StringEmpty(Configuracoes.Email);
    }

    public String getMensagemErro() {
        return mensagemErro;
    }

    public void AbreAppNaLoja() {
        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName())));
        } catch (ActivityNotFoundException e) {
            ut.MensagemToast("Loja de aplicativos não disponível.", false);
        }
    }

    /** Notifications are posted with their key as tag. */
    public void RemoveNotificacao(String[] chaves) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notifications still showing are looked at; each one whose tag equals any of the
        // keys is cancelled by its tag and id together.
        for (StatusBarNotification notificacao : nm.getActiveNotifications()) {
            for (String chave : chaves) {
                if (chave.equals(notificacao.getTag())) nm.cancel(notificacao.getTag(), notificacao.getId());
            }
        }
    }

    public void VisualizarDocumento(String nome, File arquivo) {
        // The authority is the PACKAGE_NAME string resource, which must match the FileProvider
        // declared in the manifest; a file outside that provider's configured paths makes
        // getUriForFile throw.
        Uri uri = FileProvider.getUriForFile(ctx, ctx.getString(R.string.PACKAGE_NAME), arquivo);
        // The extension comes from nome, not from the file: "Nota.PDF" gives "pdf", while a name
        // without a dot gives the whole name, for which the MIME lookup returns null.
        String extensao = nome.substring(nome.lastIndexOf('.') + 1).toLowerCase();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensao));
        // Lets the chosen app read the content URI without storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            ctx.startActivity(Intent.createChooser(intent, nome));
        } catch (ActivityNotFoundException e) {
            ut.MensagemAviso("Nenhum aplicativo disponível para abrir " + nome + ".");
        }
    }
    //endregion

    //region SERVIDOR

    /**
     * Posts the name/value pairs as JSON to the server's method and reads its answer. A failed
     * connection or an HTTP error becomes an answer with Erro set.
     */
    private <T extends Geral.TResultado> T Chamar(String metodo, Class<T> tipo, Object... parametros) {
        // The arguments must alternate a String name and a value, and LinkedHashMap keeps them in
        // call order: ("IdCheckin", 7L) gives {"IdCheckin":7}. An odd count throws here, before
        // the try, instead of giving an Erro result.
        Map<String, Object> corpo = new LinkedHashMap<>();
        for (int i = 0; i < parametros.length; i += 2) corpo.put((String) parametros[i], parametros[i + 1]);
        try {
            // The method name is appended directly to the base address, so URLServidor has to end
            // with a slash, as its default does.
            HttpURLConnection con = (HttpURLConnection) new URL(Configuracoes.URLServidor + metodo).openConnection();
            // 15 s to connect and 30 s between reads; a timeout goes to the catch and becomes an
            // Erro result.
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the output stream ends the body before getResponseCode sends the request and
            // waits for the answer.
            try (OutputStream out = con.getOutputStream()) {
                out.write(gson.toJson(corpo).getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 counts as a failure, other 2xx codes included, and the
            // code goes into the message.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("o servidor respondeu " + con.getResponseCode());
            }
            try (Reader in = new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8)) {
                // A 200 answer whose body sets Erro reaches the caller as the server sent it.
                return gson.fromJson(in, tipo);
            }
        } catch (Exception e) {
            try {
                // Builds an empty result of the requested type through its no-argument
                // constructor, so a failed call still returns an object whose Erro the caller can
                // test.
                T resultado = tipo.getDeclaredConstructor().newInstance();
                resultado.Erro = true;
                // The exception's text goes inside the parentheses, or "null" when the exception
                // has no message.
                resultado.MensagemErro = "Não foi possível comunicar com o servidor (" + e.getMessage() + ").";
                return resultado;
            } catch (Exception e2) {
                // Reached when the result type can't be created or filled, which no network
                // condition causes.
                throw new RuntimeException(e2);
            }
        }
    }

    private boolean ChamarOk(String metodo, Object... parametros) {
        // Reads the answer as the base TResultado, so any other fields in it are dropped.
        Geral.TResultado resultado = Chamar(metodo, Geral.TResultado.class, parametros);
        // Overwritten on every call; after a success it holds the answer's MensagemErro, which is
        // "" when the answer has none.
        mensagemErro = resultado.MensagemErro;
        return !resultado.Erro;
    }

    /**
     * Also replaces the local requests and items of the appointment with the server's, which
     * DadosAtendimentoSolicitacoes reads.
     */
    public Geral.TBuscaDadosAtendimentoResultado BuscaDadosAtendimento(int idAtendimento, int empresa, int revenda, long contato, int nroOs, int idCheckin, boolean buscaClientes, boolean buscaHistorico, boolean buscaFotos, Object filtro, boolean solicitaPagamento) {
        // The server identifies the appointment by Empresa, Revenda and Contato.
        Geral.TBuscaDadosAtendimentoResultado resultado = Chamar("BuscaDadosAtendimento", Geral.TBuscaDadosAtendimentoResultado.class,
                "Empresa", empresa, "Revenda", revenda, "Contato", contato, "SolicitaPagamento", solicitaPagamento);
        // Local rows change only after a successful answer; a failed call leaves the previous copy
        // in place.
        if (!resultado.Erro) GravaSolicitacoes(empresa, revenda, contato, resultado.Solicitacoes);
        return resultado;
    }

    /**
     * Replaces rather than merges: all local requests of the (empresa, revenda, contato) key and
     * their items are deleted, then the server's list is inserted, in one transaction so a reader
     * never sees a half-written set.
     */
    private void GravaSolicitacoes(int empresa, int revenda, long contato, Geral.TSolicitacao[] solicitacoes) {
        SQLiteDatabase db = DataBase.getInstance(ctx, configApp.DominioLogin, Modulo).getWritableDatabase();
        // The numbers go as strings for the ? placeholders, e.g. {"1", "2", "345"}.
        String[] chave = {empresa + "", revenda + "", contato + ""};
        db.beginTransaction();
        try {
            // Items are deleted first because their subquery finds them through the parent rows
            // that the next line deletes.
            db.delete("OFI_SOLICITACAO_ITEM", "ID_SOLICITACAO in (select ID from OFI_SOLICITACAO where EMPRESA = ? and REVENDA = ? and CONTATO = ?)", chave);
            db.delete("OFI_SOLICITACAO", "EMPRESA = ? and REVENDA = ? and CONTATO = ?", chave);
            // A null list still clears the key's rows and inserts nothing.
            if (solicitacoes != null) {
                for (Geral.TSolicitacao s : solicitacoes) {
                    ContentValues v = new ContentValues();
                    v.put("ID", s.ID);
                    v.put("EMPRESA", empresa);
                    v.put("REVENDA", revenda);
                    v.put("CONTATO", contato);
                    v.put("TIPO_SERVICO_OS", s.TIPO_SERVICO_OS);
                    v.put("DESCRICAO", s.DESCRICAO);
                    v.put("STATUS", s.STATUS);
                    // insertOrThrow makes a constraint failure, such as a duplicate ID, throw;
                    // setTransactionSuccessful is then skipped and everything rolls back, the
                    // deletes included.
                    db.insertOrThrow("OFI_SOLICITACAO", null, v);
                    // A request without items keeps its own row and gets no item rows.
                    if (s.Itens == null) continue;
                    for (Geral.TSolicitacaoItem item : s.Itens) {
                        ContentValues vi = new ContentValues();
                        vi.put("ID_SOLICITACAO", s.ID);
                        vi.put("TIPO", item.TIPO);
                        vi.put("DESCRICAO", item.DESCRICAO);
                        vi.put("QUANTIDADE", item.QUANTIDADE);
                        vi.put("VAL_TOTAL", item.VAL_TOTAL);
                        db.insertOrThrow("OFI_SOLICITACAO_ITEM", null, vi);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // Commits if setTransactionSuccessful ran and rolls back otherwise; an exception still
            // reaches the caller of BuscaDadosAtendimento or AtualizaAtendimento.
            db.endTransaction();
        }
    }

    public Geral.TAtualizaAtendimentoResultado AtualizaAtendimento(long idAtendimento, int empresa, int revenda, long contato, long nroOs, Geral.TParametro[] parametros, boolean validaOs) {
        // Gson writes Parametros as an array of {Nome, Valor} objects.
        Geral.TAtualizaAtendimentoResultado resultado = Chamar("AtualizaAtendimento", Geral.TAtualizaAtendimentoResultado.class,
                "IdAtendimento", idAtendimento, "Empresa", empresa, "Revenda", revenda, "Contato", contato, "NroOs", nroOs, "Parametros", parametros);
        // The answer may carry no fresh appointment data; the local requests then stay as they
        // were.
        if (!resultado.Erro && resultado.DadosAtendimento != null) GravaSolicitacoes(empresa, revenda, contato, resultado.DadosAtendimento.Solicitacoes);
        return resultado;
    }

    public Geral.TBuscaListaAgendamentosResultado BuscaListaAgendamentos(String dataInicial, String dataFinal, String placa, String nomeCliente, int empresa, int revenda, long contato, boolean apenasAbertos) {
        return Chamar("BuscaListaAgendamentos", Geral.TBuscaListaAgendamentosResultado.class,
                "DataInicial", dataInicial, "DataFinal", dataFinal, "Placa", placa, "NomeCliente", nomeCliente,
                "Empresa", empresa, "Revenda", revenda, "Contato", contato);
    }

    public boolean ReagendarServico(int empresa, int revenda, long contato, String dataHoraIni, String dataHoraFim, int codigoVendedor) {
        // True when the answer reports no error; otherwise getMensagemErro gives the reason.
        return ChamarOk("ReagendarServico", "Empresa", empresa, "Revenda", revenda, "Contato", contato,
                "DataHoraIni", dataHoraIni, "DataHoraFim", dataHoraFim, "CodigoVendedor", codigoVendedor);
    }

    public Geral.TChatNovoResultado ChatNovo(int idChat, int idEmpresa, String assunto, long idUsuario, int tipo, int idDepartamento, long idCliente, Object anexo, boolean anonimo, int idLead, String mensagem, int idVeiculo, int idModelo, int idPromocao, int idRevenda) {
        return Chamar("ChatNovo", Geral.TChatNovoResultado.class, "IdEmpresa", idEmpresa, "Assunto", assunto,
                "IdUsuario", idUsuario, "IdCliente", idCliente);
    }

    public Geral.TBuscaDadosCheckinResultado BuscaDadosCheckin(int idEmpresa, int idCheckin, long contato, String origem, String chassi, long idClienteDMS, String nomeCliente, String tipo, int idCheckinCapa) {
        return Chamar("BuscaDadosCheckin", Geral.TBuscaDadosCheckinResultado.class, "IdEmpresa", idEmpresa, "Contato", contato,
                "Chassi", chassi, "IdClienteDMS", idClienteDMS, "NomeCliente", nomeCliente, "Tipo", tipo, "IdCheckinCapa", idCheckinCapa);
    }

    public Geral.TBuscaPdfCheckinResultado BuscaPdfCheckin(long idCheckin) {
        return Chamar("BuscaPdfCheckin", Geral.TBuscaPdfCheckinResultado.class, "IdCheckin", idCheckin);
    }

    /** Saves the address's body in the app's files under nome. */
    public Geral.TEnviaArquivoResultado DownloadFile(String url, String nome) {
        Geral.TEnviaArquivoResultado resultado = new Geral.TEnviaArquivoResultado();
        // nome is a path relative to the app's files directory, and an existing file with that
        // name is overwritten.
        File arquivo = new File(ctx.getFilesDir(), nome);
        try {
            // A plain GET with no status check: an HTTP error status makes getInputStream throw,
            // and that becomes an Erro result.
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            // Both streams are closed even on failure, but a failure partway through can leave a
            // partial file.
            try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(arquivo)) {
                byte[] buffer = new byte[8192];
                int lidos;
                while ((lidos = in.read(buffer)) > 0) out.write(buffer, 0, lidos);
            }
            // ArquivoUrl receives the absolute local path of the saved file.
            resultado.ArquivoUrl = arquivo.getAbsolutePath();
        } catch (Exception e) {
            resultado.Erro = true;
            resultado.MensagemErro = "Não foi possível baixar o arquivo (" + e.getMessage() + ").";
        }
        return resultado;
    }

    public boolean CancelaAgendamentoDMS(int idEmpresa, int empresa, int revenda, long contato, String chassi, String placa) {
        return ChamarOk("CancelaAgendamentoDMS", "Empresa", empresa, "Revenda", revenda, "Contato", contato);
    }

    public boolean NotificarStatusAtendimento(int idEmpresa, long contato) {
        return ChamarOk("NotificarStatusAtendimento", "IdEmpresa", idEmpresa, "Contato", contato);
    }

    /** tipo "C" is a driver; operacao "I" links the client to the chassis and "E" removes the link. */
    public Geral.TIncluiSocioCondutorResultado IncluiSocioCondutor(String tipo, String operacao, long clienteProprietario, long codigoCliente, String chassi, boolean atualizaAgendamento) {
        return Chamar("IncluiSocioCondutor", Geral.TIncluiSocioCondutorResultado.class, "Tipo", tipo, "Operacao", operacao,
                "ClienteProprietario", clienteProprietario, "CodigoCliente", codigoCliente, "Chassi", chassi);
    }

    public Geral.TBuscaVeiculosClienteResultado BuscaVeiculosCliente(long idClienteDMS) {
        return Chamar("BuscaVeiculosCliente", Geral.TBuscaVeiculosClienteResultado.class, "IdClienteDMS", idClienteDMS);
    }

    /** Clients whose name or document contains the text. */
    public Geral.TBuscaClientesResultado BuscaClientesDMS(String texto) {
        return Chamar("BuscaClientesDMS", Geral.TBuscaClientesResultado.class, "Texto", texto);
    }

    /** The consultants' free slots of the company on the date ("dd/MM/yyyy"). */
    public Geral.TBuscaHorariosResultado BuscaHorariosVendedores(int idEmpresa, String data) {
        return Chamar("BuscaHorariosVendedores", Geral.TBuscaHorariosResultado.class, "IdEmpresa", idEmpresa, "Data", data);
    }

    /** The client's counts: closed O.S., vehicles, scheduled appointments and open O.S. */
    public Geral.TBuscaUltimoServicoResultado BuscaUltimoServico(long idClienteDMS) {
        return Chamar("BuscaUltimoServico", Geral.TBuscaUltimoServicoResultado.class, "IdClienteDMS", idClienteDMS);
    }

    /** The promotion types that have offers now. */
    public Geral.TBuscaOfertasResultado BuscaTiposOfertas() {
        // With no parameters the request body is {}.
        return Chamar("BuscaTiposOfertas", Geral.TBuscaOfertasResultado.class);
    }

    /** The newest version of the app in the store. */
    public Geral.TVersaoAppResultado BuscaVersaoApp() {
        return Chamar("BuscaVersaoApp", Geral.TVersaoAppResultado.class);
    }

    public Geral.TFidelidadeResultado BuscaFidelidade(long idClienteDMS) {
        return Chamar("BuscaFidelidade", Geral.TFidelidadeResultado.class, "IdClienteDMS", idClienteDMS);
    }

    /**
     * Rows arrive as column-name-to-value maps, so CalculaPeriodicosDMS can copy whatever columns
     * the server sends without a fixed class.
     */
    private static class TLinhasResultado extends Geral.TResultado {
        List<Map<String, Object>> Linhas;
    }

    /** Fills dt with the chassis' periodic maintenance; unless apenasConsulta, first sets that km's status. */
    public boolean CalculaPeriodicosDMS(ERPDataTable dt, long idFicha, String chassi, int idModelo, int kmAtualizacao, String status, boolean apenasConsulta) {
        TLinhasResultado resultado = Chamar("CalculaPeriodicosDMS", TLinhasResultado.class, "Chassi", chassi,
                "Kilometragem", kmAtualizacao, "Status", status, "ApenasConsulta", apenasConsulta);
        // Set before Erro is checked, so getMensagemErro reports this call whether it succeeded or
        // failed.
        mensagemErro = resultado.MensagemErro;
        if (resultado.Erro) return false;
        // Rows are added after any rows dt already holds; Gson reads untyped JSON numbers as
        // Double, so a numeric column arrives as, for example, 10000.0.
        for (Map<String, Object> linha : resultado.Linhas) {
            ERPDataTable.ERPDataRow row = dt.NovaLinha();
            for (Map.Entry<String, Object> campo : linha.entrySet()) row.SetValue(campo.getKey(), campo.getValue());
        }
        return true;
    }
    //endregion
}
