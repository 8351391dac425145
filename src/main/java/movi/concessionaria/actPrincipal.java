/*
 * Builds the home screen in onCreate: a MainView inside a RelativeLayout, with the saved settings
 * applied. Each onResume starts a thread that asks the server for the last service, the offer
 * types and the app version, and counts pending chats in the local CHAT_CAPA table. It then posts
 * one runnable to the main-thread handler to fill the menu. The same handler runs the song-title
 * loop, which onResume posts and onPause removes.
 */
package movi.concessionaria;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.objetos.actNavegador;

/**
 * The customer app's launcher: hosts MainView and feeds it what the server and the local chats
 * say on every resume; the radio's song title is asked once a second while resumed.
 */
public class actPrincipal extends ExtendedActivity {

    private Aplicacao app;
    private MainView menu;
    /**
     * Bound to the main looper, so the song-title loop and the posted results both touch the menu
     * on the UI thread. onPause's removeCallbacks only cancels musica, not a result post still
     * pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * These five fields are written by the thread started in onResume and read by the runnable it
     * posts. They hold the latest resume's answers.
     */
    private Geral.TBuscaUltimoServicoResultado historico;
    private Geral.TBuscaOfertasResultado ofertas;
    private Geral.TVersaoAppResultado versao;
    private ERPDataTable dtChat;
    private int qtdChatPendente;

    /**
     * Each run re-posts itself for one second later, so the single post in onResume becomes a loop
     * that only stops when onPause removes the pending post.
     */
    private final Runnable musica = new Runnable() {
        @Override
        public void run() {
            menu.AtualizaNomeMusica();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with the Concessionaria module; its ctx, Configuracoes and Modulo later pick the
        // server URL and the local database.
        app = new Aplicacao(this, Geral.TModuloApp.Concessionaria);
        RelativeLayout gridParent = new RelativeLayout(this);
        setContentView(gridParent);
        menu = new MainView(app, gridParent);
        gridParent.addView(menu.layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Any registration update reloads the settings and refreshes every menu section; sender
        // and message are ignored.
        menu.OnCadastroAtualizado = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                AplicaConfiguracoes();
            }
        };
        menu.OnPromoTapped = new Constantes.DataSelectedInteger() {
            @Override
            public void onSelected(int idTipoPromocao, String titulo) {
                Intent intent = new Intent(actPrincipal.this, actNavegador.class);
                // The page is the server base plus the promotion type, e.g. idTipoPromocao 12
                // gives URLServidor + "ofertas/12".
                intent.putExtra("URL", app.Configuracoes.URLServidor + "ofertas/" + idTipoPromocao);
                intent.putExtra("TITULO", titulo);
                startActivityForResult(intent, 1004);
            }
        };
        AplicaConfiguracoes();
    }

    /**
     * Loads the stored settings first, so the menu refresh calls that follow see them; each call
     * then updates the settings or one section's visibility.
     */
    private void AplicaConfiguracoes() {
        app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        menu.AtualizaConfiguracoes();
        menu.AtualizaFidelidadeVisibilidade();
        menu.AtualizaPecasVisibility();
        menu.AtualizaRadioVisibility();
        menu.AtualizaEntregaVisibility();
        menu.AtualizaSeminovosVisibility();
        menu.AtualizaServicoAndamentoVisibility();
        menu.AtualizaAgendaOficinaVisibility();
        menu.AtualizaNotaFiscalVisibility();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // First title refresh comes one second after resuming, then once a second.
        handler.postDelayed(musica, 1000);
        // Network and database calls run on a new thread for each resume, never on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                historico = app.BuscaUltimoServico(app.Configuracoes.IdClienteDMS);
                ofertas = app.BuscaTiposOfertas();
                versao = app.BuscaVersaoApp();
                // The database is picked by login domain and module, the same key the chat screens
                // would need to see these rows.
                SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
                DBLocalOperacoes bdLocal = new DBLocalOperacoes(db);
                // Only chats with pending messages, newest ID first.
                dtChat = bdLocal.BuscaDados(app.ctx, "select * from CHAT_CAPA where QTD_PENDENTE > 0 order by ID desc");
                // coalesce makes an empty CHAT_CAPA count as 0 instead of null.
                qtdChatPendente = bdLocal.ExecutaSQLInteger("select coalesce(sum(QTD_PENDENTE), 0) from CHAT_CAPA");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Results can arrive after the activity began closing; then nothing is
                        // drawn.
                        if (app.ut.IsFinishing()) return;
                        // Each server result is applied only when its Erro flag is false; the chat
                        // data is always applied.
                        if (!historico.Erro) menu.AtualizaHistorico(historico);
                        menu.AtualizaChatPrincipal(dtChat, qtdChatPendente);
                        if (!ofertas.Erro) MostraOfertas();
                        // The update panel shows only when the server's version is greater; a
                        // failed version lookup gives 0, so any positive server version then shows
                        // it.
                        if (!versao.Erro && versao.Versao > VersaoInstalada()) menu.MostraPanelAtualizacao();
                    }
                });
            }
        }).start();
    }

    /** The offer tiles whose promotion type has offers. */
    private void MostraOfertas() {
        // Panels and type codes are paired by index. Each panel is hidden first, then shown if
        // ofertas.Tipos holds its code. For example, Tipos {12} leaves only menuPanelParceiros
        // visible.
        View[] paineis = {menu.menuPanelVendaDireta, menu.menuPanelParceiros, menu.menuPanelPCD, menu.menuPanelConsorcio, menu.slAcessorios, menu.slSeguro};
        int[] tipos = {2, 12, 9, 8, 14, 10};
        for (int i = 0; i < tipos.length; i++) {
            paineis[i].setVisibility(View.GONE);
            for (int tipo : ofertas.Tipos) if (tipo == tipos[i]) paineis[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * The installed versionCode of this package, or 0 if the lookup throws.
     */
    private int VersaoInstalada() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the title loop while the screen is not in front.
        handler.removeCallbacks(musica);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        menu.onClose();
    }
}
