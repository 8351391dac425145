/*
 * Builds and drives the main menu. The constructor inflates the menu layout, shows only the brand
 * tiles named in a string resource, tints every label with a configured title colour, wires each
 * tile's click to a handler that opens another screen, and starts and binds the radio stream
 * service. Most click handlers first pass app.ValidClick("menu") and then stop when
 * app.SolicitaPolitica() returns true; several customer screens also require a registered CPF. The
 * owner feeds data in afterwards through public methods (chat summaries, service counts, update
 * availability, configuration-driven visibility), where worker threads post view changes to the
 * main looper, and onClose undoes the service start and binding.
 */
package movi.concessionaria;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import concessionaria.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.agenda.actAgendamentos;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.cliente.ProgramaFidelidade;
import movi.componentes.cliente.actNotasFiscais;
import movi.componentes.correio.actCorreio;
import movi.componentes.estoque.actEstoque;
import movi.componentes.objetos.actNavegador;
import movi.componentes.telas.AutenticacaoBiometrica;
import movi.componentes.telas.FirebaseCPF;
import movi.componentes.telas.FirebaseSession;
import movi.componentes.telas.actNovoAtendimento;
import movi.componentes.veiculo.actHistoricoServico;
import movi.componentes.veiculo.actVeiculo;
import movi.concessionaria.chat.actChatConversa;
import movi.concessionaria.chat.actChatPrincipal;
import movi.concessionaria.entrega.actAcompanhaEntrega;
import movi.concessionaria.modelos.actModelos;
import movi.concessionaria.revendas.actSelecionaRevenda;
import movi.concessionaria.telas.actSobre;

/**
 * Not a View itself: the constructor inflates layout with no parent, so whoever shows the menu
 * must attach the public layout field. app.ctx is cast to Activity in almost every method, so the
 * context handed in through app must be an Activity.
 */
public class MainView    {

    /**
     * Called with two empty strings when the registration dialog from btnCadastroClick closes
     * while app.Conectado() is true, so the owner must assign it before that dialog can be
     * dismissed.
     */
    public Constantes.OnBtnOk OnCadastroAtualizado;
    /**
     * Registration dialog opened by the last btnCadastroClick call; each call replaces it with a
     * new instance.
     */
    public FirebaseSession fs;
    /**
     * Receives the promotion type id and screen title from btnOfertasClick. Every promotion-style
     * tile goes through it, so it must be assigned before any of them is clicked.
     */
    public Constantes.DataSelectedInteger OnPromoTapped;
    /**
     * Main-looper handler, recreated on each AtualizaChatPrincipal call; the worker thread there
     * posts its view changes through it.
     */
    private Handler handlerChat;
    /**
     * Main-looper handler, recreated on each MostraPanelAtualizacao call for the same purpose.
     */
    private Handler handlerAtualizacao;
    /**
     * Root of the inflated menu; every view lookup in the constructor is made on it.
     */
    public View layout;
    /**
     * Public so the owner can set the update, chat, open-order and delivery counters directly.
     */
    public TextView lblQtdUpdate, lblChatqtdAlertas, lblQtdOsAndamento,lblQtdEntrega;
    private RelativeLayout gridParent;
    private TextView lblAssunto,lblQtdVeiculos,lblQtdHistorico,lblNomeVendedor,lblQtdAgendamentos,lblMeusVeiculos,lblParceiros,lblPecas;
    private ImageView imgUser,imgMeusVeiculos;
    private RelativeLayout menuPanelAtualizacao;
    /**
     * Public panels the owner can show or hide; the constructor leaves several of them gone.
     */
    public RelativeLayout menuPanelVendaDireta, menuPanelEntrega, menuPanelParceiros, menuPanelOsAndamento, menuPanelPecas, menuPanelPCD, menuPanelConsorcio;
    public RelativeLayout slAcessorios, slSeguro, slDadosChat;
    private LinearLayout slRadio;
    private ImageView imgPlayerStatus;
    private Aplicacao app;
    /**
     * Chat rows last passed to AtualizaChatPrincipal. Row 0 fills the preview and gives the
     * conversation id opened by tapping it; the field stays null until that method runs, which the
     * preview click checks.
     */
    private ERPDataTable dtChat;
    /**
     * Bound stream service; null until onServiceConnected runs and again after onClose, and
     * RadioPlay does nothing while it is null.
     */
    private StreamService service;
    /**
     * Pending chat count; above zero it shows the badge and lets row 0 of dtChat drive the
     * preview.
     */
    private int qtdChatPendente = 0;
    /**
     * Whether the stream counts as playing. RadioPlay and RadioStop set it, onServiceConnected
     * copies it from the service, and it drives both the play button toggle and the song-name
     * polling.
     */
    private boolean radioIsPlaying = false;
    /**
     * True while a song-name request thread is running, so AtualizaNomeMusica starts at most one
     * at a time; cleared when that request finishes or when the radio is found stopped.
     */
    private boolean buscandoNome = false;
    /**
     * Number of AtualizaNomeMusica calls still to skip after playback starts; RadioPlay sets it to
     * 10 and each later call takes one off.
     */
    private int segundosBuffer = 0;
    /**
     * Public so the owner can show a notification count on the main screen through
     * lblQtdMensagens.
     */
    public View slQtdMensagens;
    public TextView lblQtdMensagens;
    private View slOficina, slSeminovos, slNotasFiscais, slCartaoFidelidade;

    public MainView(Aplicacao app, RelativeLayout gridParent) {

        this.app = app;
        this.gridParent = gridParent;
        // Inflated without a parent, so the root tag's layout params are not resolved against any
        // container here; the caller attaches layout where it wants it.
        layout = ((Activity)app.ctx).getLayoutInflater().inflate(R.layout.lay_menu, null);

        RelativeLayout slSuperior = layout.findViewById(R.id.layMenuLLBackground);
        // Removing the top band's background lets whatever lies behind the menu show through it.
        slSuperior.setBackground(null);

        // Colour string applied to every label below through Color.parseColor, which throws
        // IllegalArgumentException for text it cannot parse and so aborts the constructor. The two
        // later checks compare this text with "#FFFFFF" exactly, so "#ffffff" counts as a
        // non-white colour.
        String TituloCor = app.ctx.getString(componentes.R.string.TITULO_COR);

        // Quantidade de notificações a serem exibidas na janela principal
        slQtdMensagens = layout.findViewById(R.id.slQtdMensagens);
        // Starts hidden; the owner reveals it and fills lblQtdMensagens through the public fields.
        slQtdMensagens.setVisibility(View.GONE);
        lblQtdMensagens = layout.findViewById(R.id.lblQtdMensagens);
        slCartaoFidelidade = layout.findViewById(R.id.slCartaoFidelidade);

        TextView lblNomeRadio = layout.findViewById(R.id.lblNomeRadio);
        // Caption is "Rádio", a line break, then whatever PrimeiraPalavra returns for the
        // configured app name.
        lblNomeRadio.setText("Rádio\n" + app.ut.PrimeiraPalavra(app.configApp.NomeAplicativo));

        View slMarcaVw = layout.findViewById(R.id.slMarcaVw);
        // Every brand tile starts hidden; the loop below makes visible only those whose code
        // appears in LISTA_MARCAS.
        slMarcaVw.setVisibility(View.GONE);

        View slMarcaVwc = layout.findViewById(R.id.slMarcaVwc);
        slMarcaVwc.setVisibility(View.GONE);

        View slMarcaNiss = layout.findViewById(R.id.slMarcaNiss);
        slMarcaNiss.setVisibility(View.GONE);

        View slMarcaKia = layout.findViewById(R.id.slMarcaKia);
        slMarcaKia.setVisibility(View.GONE);

        View slMarcaToyo = layout.findViewById(R.id.slMarcaToyo);
        slMarcaToyo.setVisibility(View.GONE);

        View slMarcaHyun = layout.findViewById(R.id.slMarcaHyun);
        slMarcaHyun.setVisibility(View.GONE);

        View slMarcaFord = layout.findViewById(R.id.slMarcaFord);
        slMarcaFord.setVisibility(View.GONE);

        View slMarcaHonv = layout.findViewById(R.id.slMarcaHonv);
        slMarcaHonv.setVisibility(View.GONE);

        View slMarcaCitr = layout.findViewById(R.id.slMarcaCitr);
        slMarcaCitr.setVisibility(View.GONE);

        View slMarcaCitf = layout.findViewById(R.id.slMarcaCitf);
        slMarcaCitf.setVisibility(View.GONE);

        View slMarcaMbbc = layout.findViewById(R.id.slMarcaMbbc);
        slMarcaMbbc.setVisibility(View.GONE);

        View slMarcaAmg = layout.findViewById(R.id.slMarcaAmg);
        slMarcaAmg.setVisibility(View.GONE);

        View slMarcaChry = layout.findViewById(R.id.slMarcaChry);
        slMarcaChry.setVisibility(View.GONE);

        View slMarcaGm = layout.findViewById(R.id.slMarcaGm);
        slMarcaGm.setVisibility(View.GONE);

        View slMarcaTemp = layout.findViewById(R.id.slMarcaTemp);
        slMarcaTemp.setVisibility(View.GONE);

        View slMarcaHonda = layout.findViewById(R.id.slMarcaHonda);
        slMarcaHonda.setVisibility(View.GONE);

        View slMarcaMbb = layout.findViewById(R.id.slMarcaMbb);
        slMarcaMbb.setVisibility(View.GONE);

        View slMarcaPeug = layout.findViewById(R.id.slMarcaPeug);
        slMarcaPeug.setVisibility(View.GONE);

        View slMarcaPeugeotFurg = layout.findViewById(R.id.slMarcaPeugeotFurg);
        slMarcaPeugeotFurg.setVisibility(View.GONE);

        View slMarcaRam = layout.findViewById(R.id.slMarcaRam);
        slMarcaRam.setVisibility(View.GONE);

        // LISTA_MARCAS is split on commas without trimming and each piece is compared with equals,
        // so matches are exact and case-sensitive: "A,B" yields "A" and "B", but "A, B" yields "
        // B", which matches nothing. Unknown codes are ignored, a repeated code just makes the
        // same tile visible again, and an empty resource gives one empty piece, leaving every tile
        // hidden.
        String[] listaMarcas = app.ctx.getString(componentes.R.string.LISTA_MARCAS).split(",");
        // Each piece is tested against every code rather than an else chain; since the codes
        // differ, at most one tile matches per piece.
        for (String marca : listaMarcas) {
            if (marca.equals("VW")) {
                slMarcaVw.setVisibility(View.VISIBLE);
            }
            if (marca.equals("VWC")) {
                slMarcaVwc.setVisibility(View.VISIBLE);
            }
            if (marca.equals("NISS")) {
                slMarcaNiss.setVisibility(View.VISIBLE);
            }
            if (marca.equals("KIA")) {
                slMarcaKia.setVisibility(View.VISIBLE);
            }
            if (marca.equals("TOYO")) {
                slMarcaToyo.setVisibility(View.VISIBLE);
            }
            if (marca.equals("HYUN")) {
                slMarcaHyun.setVisibility(View.VISIBLE);
            }
            if (marca.equals("FORD")) {
                slMarcaFord.setVisibility(View.VISIBLE);
            }
            if (marca.equals("HONV")) {
                slMarcaHonv.setVisibility(View.VISIBLE);
            }
            if (marca.equals("CITR")) {
                slMarcaCitr.setVisibility(View.VISIBLE);
            }
            if (marca.equals("CITF")) {
                slMarcaCitf.setVisibility(View.VISIBLE);
            }
            if (marca.equals("MBBC")) {
                slMarcaMbbc.setVisibility(View.VISIBLE);
            }
            if (marca.equals("GM")) {
                slMarcaGm.setVisibility(View.VISIBLE);
            }
            if (marca.equals("TEMP")) {
                slMarcaTemp.setVisibility(View.VISIBLE);
            }
            // The list code "HOND" reveals slMarcaHonda while "HONV" reveals slMarcaHonv, so the
            // resource must hold the code strings used here, not the view names.
            if (marca.equals("HOND")) {
                slMarcaHonda.setVisibility(View.VISIBLE);
            }
            if (marca.equals("AMG")) {
                slMarcaAmg.setVisibility(View.VISIBLE);
            }
            if (marca.equals("CHRY")) {
                slMarcaChry.setVisibility(View.VISIBLE);
            }
            if (marca.equals("MBB")) {
                slMarcaMbb.setVisibility(View.VISIBLE);
            }
            if (marca.equals("PEUG")) {
                slMarcaPeug.setVisibility(View.VISIBLE);
            }
            if (marca.equals("PEUF")) {
                slMarcaPeugeotFurg.setVisibility(View.VISIBLE);
            }
            if (marca.equals("RAM")) {
                slMarcaRam.setVisibility(View.VISIBLE);
            }
        }

        // Every menu label takes the configured title colour. The labels kept as fields
        // (lblMeusVeiculos, lblParceiros, lblPecas) are renamed later by AtualizaConfiguracoes.
        TextView lblNotasFiscais = layout.findViewById(R.id.lblNotasFiscais);
        lblNotasFiscais.setTextColor(Color.parseColor(TituloCor));

        TextView lblMeuCadastro = layout.findViewById(R.id.lblMeuCadastro);
        lblMeuCadastro.setTextColor(Color.parseColor(TituloCor));

        lblMeusVeiculos = layout.findViewById(R.id.lblMeusVeiculos);
        lblMeusVeiculos.setTextColor(Color.parseColor(TituloCor));

        TextView lblHistoricoOficina = layout.findViewById(R.id.lblHistoricoOficina);
        lblHistoricoOficina.setTextColor(Color.parseColor(TituloCor));

        TextView lblAtendimentoOnline = layout.findViewById(R.id.lblAtendimentoOnline);
        lblAtendimentoOnline.setTextColor(Color.parseColor(TituloCor));

        TextView lblAgendarServico = layout.findViewById(R.id.lblAgendarServico);
        lblAgendarServico.setTextColor(Color.parseColor(TituloCor));

        TextView lblAcompanharServico = layout.findViewById(R.id.lblAcompanharServico);
        lblAcompanharServico.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosVw = layout.findViewById(R.id.lblVeiculosNovosVw);
        lblVeiculosNovosVw.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosVwc = layout.findViewById(R.id.lblVeiculosNovosVwc);
        lblVeiculosNovosVwc.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosNiss = layout.findViewById(R.id.lblVeiculosNovosNiss);
        lblVeiculosNovosNiss.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosKia = layout.findViewById(R.id.lblVeiculosNovosKia);
        lblVeiculosNovosKia.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosToyo = layout.findViewById(R.id.lblVeiculosNovosToyo);
        lblVeiculosNovosToyo.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosHyun = layout.findViewById(R.id.lblVeiculosNovosHyun);
        lblVeiculosNovosHyun.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosFord = layout.findViewById(R.id.lblVeiculosNovosFord);
        lblVeiculosNovosFord.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosHonv = layout.findViewById(R.id.lblVeiculosNovosHonv);
        lblVeiculosNovosHonv.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosCitr = layout.findViewById(R.id.lblVeiculosNovosCitr);
        lblVeiculosNovosCitr.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosCitf = layout.findViewById(R.id.lblVeiculosNovosCitf);
        lblVeiculosNovosCitf.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosMbbc = layout.findViewById(R.id.lblVeiculosNovosMbbc);
        lblVeiculosNovosMbbc.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosGm = layout.findViewById(R.id.lblVeiculosNovosGm);
        lblVeiculosNovosGm.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosTemp = layout.findViewById(R.id.lblVeiculosNovosTemp);
        lblVeiculosNovosTemp.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosHonda = layout.findViewById(R.id.lblVeiculosNovosHonda);
        lblVeiculosNovosHonda.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosAmg = layout.findViewById(R.id.lblVeiculosNovosAmg);
        lblVeiculosNovosAmg.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosChry = layout.findViewById(R.id.lblVeiculosNovosChry);
        lblVeiculosNovosChry.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosMbb = layout.findViewById(R.id.lblVeiculosNovosMbb);
        lblVeiculosNovosMbb.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosPeug = layout.findViewById(R.id.lblVeiculosNovosPeug);
        lblVeiculosNovosPeug.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosPeugeotFurg = layout.findViewById(R.id.lblVeiculosNovosPeugeotFurg);
        lblVeiculosNovosPeugeotFurg.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosNovosRam = layout.findViewById(R.id.lblVeiculosNovosRam);
        lblVeiculosNovosRam.setTextColor(Color.parseColor(TituloCor));

        TextView lblVeiculosSeminovos = layout.findViewById(R.id.lblVeiculosSeminovos);
        lblVeiculosSeminovos.setTextColor(Color.parseColor(TituloCor));

        TextView lblAcompanharEntrega = layout.findViewById(R.id.lblAcompanharEntrega);
        lblAcompanharEntrega.setTextColor(Color.parseColor(TituloCor));

        TextView lblVendaDireta = layout.findViewById(R.id.lblVendaDireta);
        lblVendaDireta.setTextColor(Color.parseColor(TituloCor));

        TextView lblSeguro = layout.findViewById(R.id.lblSeguro);
        lblSeguro.setTextColor(Color.parseColor(TituloCor));

        TextView lblAcessorios = layout.findViewById(R.id.lblAcessorios);
        lblAcessorios.setTextColor(Color.parseColor(TituloCor));

        lblParceiros = layout.findViewById(R.id.lblParceiros);
        lblParceiros.setTextColor(Color.parseColor(TituloCor));

        TextView lblPCD = layout.findViewById(R.id.lblPCD);
        lblPCD.setTextColor(Color.parseColor(TituloCor));

        TextView lblOfertas = layout.findViewById(R.id.lblOfertas);
        lblOfertas.setTextColor(Color.parseColor(TituloCor));

        lblPecas = layout.findViewById(R.id.lblPecas);
        lblPecas.setTextColor(Color.parseColor(TituloCor));

        TextView lblConsorcio = layout.findViewById(R.id.lblConsorcio);
        lblConsorcio.setTextColor(Color.parseColor(TituloCor));

        TextView lblNossasLojas = layout.findViewById(R.id.lblNossasLojas);
        lblNossasLojas.setTextColor(Color.parseColor(TituloCor));

        TextView lblSobreApp = layout.findViewById(R.id.lblSobreApp);
        lblSobreApp.setTextColor(Color.parseColor(TituloCor));

        TextView lblAtualizacao = layout.findViewById(R.id.lblAtualizacao);
        lblAtualizacao.setTextColor(Color.parseColor(TituloCor));

        TextView lblCartaoFidelidade = layout.findViewById(R.id.lblCartaoFidelidade);
        lblCartaoFidelidade.setTextColor(Color.parseColor(TituloCor));

        // A shadow radius of 0 removes any shadow the layout gave these labels, so a coloured
        // title is drawn without one while an exact "#FFFFFF" title keeps the layout's shadow.
        if (!TituloCor.equals("#FFFFFF")) {
            lblNotasFiscais.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblMeuCadastro.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblMeusVeiculos.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblHistoricoOficina.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblAtendimentoOnline.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblAgendarServico.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblAcompanharServico.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosVw.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosVwc.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosNiss.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosKia.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosToyo.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosHyun.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosFord.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosHonv.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosCitr.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosCitf.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosMbbc.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosGm.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosTemp.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosHonda.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosAmg.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosChry.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosMbb.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosPeug.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosPeugeotFurg.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosNovosRam.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVeiculosSeminovos.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblAcompanharEntrega.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblVendaDireta.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblSeguro.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblAcessorios.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblParceiros.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblPCD.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblOfertas.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblPecas.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblConsorcio.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblNossasLojas.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblSobreApp.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblAtualizacao.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
            lblCartaoFidelidade.setShadowLayer(0, 0, 0, componentes.R.color.colorAccent);
        }

        // Views rewritten later by AtualizaChatPrincipal (imgUser, lblAssunto, lblNomeVendedor) or
        // by the owner (lblQtdUpdate, lblQtdEntrega) are kept as fields.
        lblQtdUpdate = layout.findViewById(R.id.menulblQtdUpdate);
        lblQtdEntrega = layout.findViewById(R.id.layMenulblQtdEntrega);
        lblQtdEntrega.setVisibility(View.GONE);
        imgMeusVeiculos = layout.findViewById(R.id.imgMeusVeiculos);
        imgUser = layout.findViewById(R.id.menuimgUser);
        lblAssunto = layout.findViewById(R.id.menulblAssunto);
        lblNomeVendedor = layout.findViewById(R.id.menulblNomeVendedor);

        // mensagens chat
        slDadosChat = layout.findViewById(R.id.menuSlDadosChat);
        // The preview starts in the state the hide animation in AtualizaChatPrincipal leaves
        // behind: gone, fully transparent and 100 px above its place, so the first reveal slides
        // down from there.
        slDadosChat.setVisibility(View.GONE);
        slDadosChat.setAlpha(0f);
        slDadosChat.setTranslationY(-100f);

        slDadosChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns silently until AtualizaChatPrincipal has supplied at least one row; the
                // policy prompt is the last gate before opening the conversation.
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (dtChat == null) {
                    return;
                }
                if (dtChat.Count()==0) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                Intent intent = new Intent(app.ctx, actChatConversa.class);
                // Always opens row 0's ID, the same row whose name, subject and picture the
                // preview shows.
                intent.putExtra("ID_CHAT", dtChat.get(0).AsLong("ID"));
                ((Activity) app.ctx).startActivityForResult(intent, 1004);
            }
        });

        // cadastro
        RelativeLayout slCadastro = layout.findViewById(R.id.menuPanelCadastro);
        slCadastro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                // Opens registration after the click guard alone, without the policy check the
                // other tiles run, passing false for OnlyFields.
                btnCadastroClick(false);
            }
        });

        // meus veículos
        RelativeLayout menuPanelMeusVeiculos = layout.findViewById(R.id.menuPanelMeusVeiculos);
        menuPanelMeusVeiculos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                // btnVeiculosClick adds its own configuration reload and CPF check after these two
                // guards.
                btnVeiculosClick();
            }
        });

        // chat online
        RelativeLayout menuPanelChat = layout.findViewById(R.id.menuPanelChat);
        menuPanelChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                // No policy check here because btnChatPrincipal runs it itself after reloading
                // configuration.
                btnChatPrincipal();
            }
        });

        // agendar servico
        slOficina = layout.findViewById(R.id.menuPanelAgendarServico);
        slOficina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnAgendaClick();
            }
        });

        // historico servico
        RelativeLayout menuPanelHistoricoServico = layout.findViewById(R.id.menuPanelHistoricoServico);
        menuPanelHistoricoServico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                // Both the history tile and the in-progress tile open the same screen; only the
                // value passed as TIPO_SITUACAO_OS differs, 1 here and 0 below.
                btnHistoricoServicoClick(1); // fechadas
            }
        });

        // acompanhar entrega
        menuPanelEntrega = layout.findViewById(R.id.menuPanelEntrega);
        menuPanelEntrega.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnEntregaClick();
            }
        });

        // seminovos
        slSeminovos = layout.findViewById(R.id.slSeminovos);
        slSeminovos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnEstoqueVeiculos();
            }
        });

        // notas fiscais
        slNotasFiscais = layout.findViewById(R.id.slNotasFiscais);
        slNotasFiscais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnNotasFiscais();
            }
        });

        // gm
        slMarcaGm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("GM");
            }
        });

        // vw
        slMarcaVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("VW");
            }
        });

        // vwc
        slMarcaVwc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("VWC");
            }
        });


        // nissan
        slMarcaNiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("NISS");
            }
        });

        // kia
        slMarcaKia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("KIA");
            }
        });

        // toyota
        slMarcaToyo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("TOYO");
            }
        });

        // hyundai
        slMarcaHyun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("HYUN");
            }
        });

        // ford
        slMarcaFord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("FORD");
            }
        });

        // honv
        slMarcaHonv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("HONV");
            }
        });

        // citroen
        slMarcaCitr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("CITR");
            }
        });

        // citroen furgao
        slMarcaCitf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("CITF");
            }
        });

        // mbbc
        slMarcaMbbc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("MBBC");
            }
        });

        // temp
        slMarcaTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("TEMP");
            }
        });

        // honda
        slMarcaHonda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("HOND");
            }
        });

        // peugeot
        slMarcaPeug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("PEUG");
            }
        });

        // peugeot furgao
        slMarcaPeugeotFurg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("PEUF");
            }
        });

        // mbb
        slMarcaMbb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("MBB");
            }
        });

        // amg
        slMarcaAmg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("AMG");
            }
        });

        // chry
        slMarcaChry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("CHRY");
            }
        });

        // ram
        slMarcaRam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnModelos("RAM");
            }
        });

        // Builds a new ProgramaFidelidade on each click with 0 as its second argument. The tile's
        // visibility comes from AtualizaFidelidadeVisibilidade, which the constructor does not
        // call, so it keeps the layout's default until the owner calls it.
        slCartaoFidelidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                new ProgramaFidelidade(app,0).Show();
            }
        });

        // revendas
        RelativeLayout menuPanelLojas = layout.findViewById(R.id.menuPanelLojas);
        menuPanelLojas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                // Store list opens behind the same two guards but needs no CPF.
                btnRevendasClick();
            }
        });

        // sobre
        RelativeLayout menuPanelSobre = layout.findViewById(R.id.menuPanelSobre);
        menuPanelSobre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnSobreClick();
            }
        });

        // ofertas
        RelativeLayout menuPanelOfertas = layout.findViewById(R.id.menuPanelOfertas);
        menuPanelOfertas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                // Promotion-style tiles open nothing here: they hand a type id and title to
                // OnPromoTapped through btnOfertasClick.
                btnOfertasClick(7,"Ofertas");
            }
        });

        // status servicos
        menuPanelOsAndamento = layout.findViewById(R.id.menuPanelOsAndamento);
        menuPanelOsAndamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnHistoricoServicoClick(0); // abertas
            }
        });

        // acessórios
        slAcessorios = layout.findViewById(R.id.slAcessorios);
        // Accessories, direct sale, insurance, partners, PCD and consortium tiles all start hidden
        // and the constructor never shows them; their public fields let the owner reveal them.
        slAcessorios.setVisibility(View.GONE);
        slAcessorios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnOfertasClick(14,"Acessórios");
            }
        });

        // venda direta
        menuPanelVendaDireta = layout.findViewById(R.id.menuPanelVendaDireta);
        menuPanelVendaDireta.setVisibility(View.GONE);
        menuPanelVendaDireta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnOfertasClick(2,"Venda Direta");
            }
        });

        // seguros
        slSeguro = layout.findViewById(R.id.slSeguro);
        slSeguro.setVisibility(View.GONE);
        slSeguro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnOfertasClick(10,"Seguros");
            }
        });

        // parceiros
        menuPanelParceiros = layout.findViewById(R.id.menuPanelParceiros);
        menuPanelParceiros.setVisibility(View.GONE);
        menuPanelParceiros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                // The title is read from the label at click time, so a rename made by
                // AtualizaConfiguracoes becomes the screen title.
                btnOfertasClick(12, lblParceiros.getText().toString());
            }
        });

        // pcd
        menuPanelPCD = layout.findViewById(R.id.menuPanelPCD);
        menuPanelPCD.setVisibility(View.GONE);
        menuPanelPCD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnOfertasClick(9,"Ofertas PCD");
            }
        });

        // peças
        menuPanelPecas = layout.findViewById(R.id.menuPanelPecas);
        menuPanelPecas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                // Opens the in-app browser on URLPecas with the label text as title; the tile is
                // visible only when URLPecas is non-empty, as set by AtualizaPecasVisibility.
                Intent intent = new Intent(app.ctx, actNavegador.class);
                intent.putExtra("URL", app.Configuracoes.URLPecas);
                intent.putExtra("TITULO", lblPecas.getText().toString());
                ((Activity) app.ctx).startActivityForResult(intent, 1004);
            }
        });

        // Consórcio
        menuPanelConsorcio = layout.findViewById(R.id.menuPanelConsorcio);
        menuPanelConsorcio.setVisibility(View.GONE);
        menuPanelConsorcio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                btnOfertasClick(8,"Consórcio");
            }
        });

        // Counter badges start hidden; AtualizaHistorico and AtualizaChatPrincipal fill and show
        // them.
        lblChatqtdAlertas = layout.findViewById(R.id.layMainlblChatqtdAlertas);
        lblChatqtdAlertas.setVisibility(View.GONE);
        lblQtdHistorico = layout.findViewById(R.id.layMenulblQtdHistorico);
        lblQtdHistorico.setVisibility(View.GONE);
        lblQtdAgendamentos = layout.findViewById(R.id.layMenulblQtdAgendamentos);
        lblQtdAgendamentos.setVisibility(View.GONE);
        lblQtdOsAndamento = layout.findViewById(R.id.layMenulblQtdOsAndamento);
        lblQtdOsAndamento.setVisibility(View.GONE);
        lblQtdVeiculos = layout.findViewById(R.id.layMenulblQtdVeiculos);
        lblQtdVeiculos.setVisibility(View.GONE);

        // With a non-white title colour the three counters switch to the rounded_black background
        // with white text.
        if (!TituloCor.equals("#FFFFFF")) {
            lblQtdVeiculos.setBackgroundResource(componentes.R.drawable.rounded_black);
            lblQtdVeiculos.setTextColor(Color.parseColor("#ffffff"));
            lblQtdHistorico.setBackgroundResource(componentes.R.drawable.rounded_black);
            lblQtdHistorico.setTextColor(Color.parseColor("#ffffff"));
            lblQtdAgendamentos.setBackgroundResource(componentes.R.drawable.rounded_black);
            lblQtdAgendamentos.setTextColor(Color.parseColor("#ffffff"));
        }

        // atualização
        menuPanelAtualizacao = layout.findViewById(R.id.menuPanelAtualizacao);
        // Stays hidden until MostraPanelAtualizacao reveals it; its click skips the policy check
        // and goes straight to AbreAppNaLoja.
        menuPanelAtualizacao.setVisibility(View.GONE);
        menuPanelAtualizacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                app.AbreAppNaLoja();
            }
        });

        // Ação de click do botao de notificações
        layout.findViewById(R.id.slCorreio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view ) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                AbreTelaNotificacoes();
            }
        });

        layout.findViewById(componentes.R.id.pnlBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view ) {
                if (!app.ValidClick("menu")) {
                    return;
                }
                if (app.SolicitaPolitica()) {
                    return;
                }
                AbreTelaNotificacoes();
            }
        });

        // radio
        slRadio = layout.findViewById(R.id.slRadio);
        imgPlayerStatus = layout.findViewById(R.id.imgPlayerStatus);
        slRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses its own ValidClick key, "radio", rather than "menu".
                if (!app.ValidClick("radio")) {
                    return;
                }
                // Toggles on radioIsPlaying and swaps the icon before calling the service.
                if (radioIsPlaying) {
                    imgPlayerStatus.setImageResource(componentes.R.drawable.ic_play);
                    RadioStop();
                } else {
                    imgPlayerStatus.setImageResource(componentes.R.drawable.ic_pause);
                    RadioPlay();
                    app.ut.MensagemToast("Carregando stream da rádio...", false);
                    // After about 11 s a second toast is posted to the main thread, shown only if
                    // the screen is not finishing and radioIsPlaying is still true then, so
                    // stopping within that window suppresses it. The sleep runs on its own thread,
                    // keeping the main thread free.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(11000);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                   if (app.ut.IsFinishing())
                                       return;
                                    if (radioIsPlaying) {
                                        app.ut.MensagemToast("Armazenando buffer da rádio...", false);
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        });

        // Applies configuration-driven visibility once all views are assigned. These methods are
        // public so the owner can rerun them when the configuration changes, and each returns
        // early if its view is null.
        AtualizaPecasVisibility();
        AtualizaRadioVisibility();
        AtualizaEntregaVisibility();
        AtualizaSeminovosVisibility();
        AtualizaServicoAndamentoVisibility();
        AtualizaAgendaOficinaVisibility();
        AtualizaNotaFiscalVisibility();

        // radio
        try {
            // startService keeps the stream service running on its own, and bindService hands the
            // instance to mConnection asynchronously; until then service is null and play requests
            // are ignored. Any exception is swallowed, leaving service null.
            Intent intent = new Intent(app.ctx, StreamService.class);
            app.ctx.startService(intent);
            app.ctx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception err) {
            // serviço da rádio indisponível
        }

    }

    private void AbreTelaNotificacoes() {
        Intent intent = new Intent(app.ctx, actCorreio.class);
        // TIPO_MODULO carries the ordinal of app.Modulo, as in the other screens opened here, so
        // the receiving screen must map it back with the same enum order.
        intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
        ((Activity) app.ctx).startActivityForResult(intent, 1004);
    }

    /**
     * Not called from the constructor; the owner calls it after Configuracoes has been loaded.
     */
    public void AtualizaFidelidadeVisibilidade() {
        if (app.Configuracoes.FidelidadeAtiva) {
            slCartaoFidelidade.setVisibility(View.VISIBLE);
        } else {
            slCartaoFidelidade.setVisibility(View.GONE);
        }
    }

    public void MostraPanelAtualizacao() {
        // A worker thread polls for the panel every 100 ms, at most 100 times (about 10 s), then
        // posts to the main thread, which shows it unless it is still null or already visible, so
        // repeated calls are harmless.
        handlerAtualizacao = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (menuPanelAtualizacao==null) {
                    for (int i=0; i<100; i++) {
                        SystemClock.sleep(100);
                        if (menuPanelAtualizacao!=null) {
                            break;
                        }
                    }
                }
                handlerAtualizacao.post(new Runnable() {
                    @Override
                    public void run() {
                        if (menuPanelAtualizacao==null)
                            return;
                        if (menuPanelAtualizacao.getVisibility()==View.VISIBLE)
                            return;
                        menuPanelAtualizacao.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    public void AtualizaChatPrincipal(ERPDataTable dt, int qtdPendente) {
        // Stored in fields rather than captured by the thread, so when calls overlap every posted
        // update reads the latest values.
        dtChat = dt;
        qtdChatPendente = qtdPendente;
        handlerChat = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same bounded wait as MostraPanelAtualizacao: at most about 10 s, then the post
                // goes ahead and rechecks for null.
                if (lblChatqtdAlertas==null) {
                    for (int i=0; i<100; i++) {
                        SystemClock.sleep(100);
                        if (lblChatqtdAlertas!=null) {
                            break;
                        }
                    }
                }
                handlerChat.post(new Runnable() {
                    @Override
                    public void run() {
                        if (lblChatqtdAlertas==null)
                            return;
                        // The post may run after the screen has closed; it stops if the activity
                        // is finishing or destroyed.
                        if (((Activity)app.ctx).isFinishing())
                            return;
                        if (((Activity)app.ctx).isDestroyed())
                            return;
                        // temRegistro stays false when nothing is pending, even if dtChat has
                        // rows, so a zero count hides the preview; dtChat is read only when the
                        // count is above zero.
                        boolean temRegistro = false;
                        if (qtdChatPendente > 0) {
                            lblChatqtdAlertas.setText(qtdChatPendente+"");
                            lblChatqtdAlertas.setVisibility(View.VISIBLE);
                            temRegistro = dtChat.Count()>0;
                            if (temRegistro) {

                                // The seller name is reduced by PrimeiraPalavra and then passed
                                // through PrimeiraLetraPalavraMaiuscula before being shown.
                                String nome = dtChat.get(0).AsString("NOME_USUARIO");
                                nome = app.ut.PrimeiraPalavra(nome);
                                nome = app.ut.PrimeiraLetraPalavraMaiuscula(nome);
                                lblNomeVendedor.setText(nome);

                                lblAssunto.setText(dtChat.get(0).AsString("ASSUNTO"));
                               // With a file URL, Glide loads it centre-cropped at 300×300 and
                               // shows the loading drawable at the same size as a thumbnail while
                               // it arrives; without one the default user icon is shown.
                               if (!dtChat.get(0).IsNull("ARQUIVO_URL")) {
                                    RequestOptions customRequestOptions = new RequestOptions().centerCrop().override(300, 300);
                                    Glide.with(app.ctx).load(dtChat.get(0).AsString("ARQUIVO_URL"))
                                            .thumbnail(Glide.with(app.ctx).load(R.drawable.loading).override(300, 300).centerCrop())
                                            .apply(customRequestOptions)
                                            .into(imgUser);
                                } else {
                                    imgUser.setImageResource(R.drawable.ic_user_2);
                                }
                            }
                        } else {
                            // INVISIBLE rather than GONE, so the badge keeps its space in the
                            // layout.
                            lblChatqtdAlertas.setVisibility(View.INVISIBLE);
                        }

                        // Animates only on a change. A visible preview with no record slides up
                        // 100 px and fades out over 500 ms, ending GONE; a hidden preview with a
                        // record is made VISIBLE first, since a gone view draws nothing, then
                        // slides to 0 and fades in. Two updates in a row that both have a pending
                        // chat animate only once.
                        boolean isVisible = slDadosChat.getVisibility()==View.VISIBLE;
                        if (isVisible != temRegistro) {
                            if (!isVisible) {
                                slDadosChat.setVisibility(View.VISIBLE);
                                slDadosChat.animate()
                                        .translationY(0f)
                                        .alpha(1f)
                                        .setDuration(500)
                                        .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        slDadosChat.setVisibility(View.VISIBLE);
                                    }
                                });
                            } else {
                                slDadosChat.animate()
                                        .translationY(-100f)
                                        .alpha(0f)
                                        .setDuration(500)
                                        .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        slDadosChat.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sets views directly, so it must run on the main thread. Closed-order and vehicle counts are
     * always shown, even at zero, while appointment and open-order counts appear only above zero:
     * 3 orders, 1 vehicle, 0 appointments and 2 in progress show 3, 1 and 2.
     */
    public void AtualizaHistorico(Geral.TBuscaUltimoServicoResultado resultado) {
        lblQtdHistorico.setVisibility(View.VISIBLE);
        lblQtdHistorico.setText(resultado.QuantidadeOs + "");
        lblQtdVeiculos.setVisibility(View.VISIBLE);
        lblQtdVeiculos.setText(resultado.QuantidadeVeiculos + "");
        if (resultado.QuantidadeAgendamentos > 0) {
            lblQtdAgendamentos.setText(resultado.QuantidadeAgendamentos + "");
            lblQtdAgendamentos.setVisibility(View.VISIBLE);
        } else {
            lblQtdAgendamentos.setVisibility(View.GONE);
        }
        if (resultado.QuantidadeOsAndamento > 0) {
            lblQtdOsAndamento.setVisibility(View.VISIBLE);
            lblQtdOsAndamento.setText(resultado.QuantidadeOsAndamento+"");
        } else {
            lblQtdOsAndamento.setVisibility(View.GONE);
        }
    }

    private void RadioPlay() {
        if (service == null)
            return;
        radioIsPlaying = true;
        // Resetting the countdown to 10 makes AtualizaNomeMusica skip its next ten calls before it
        // looks up the song.
        segundosBuffer = 10;
        service.play(app.Configuracoes.URLRadio);
    }

    public void RadioStop() {
        service.stop();
        // Clearing the flag makes the next AtualizaNomeMusica call also clear buscandoNome.
        radioIsPlaying = false;
    }

    public void AtualizaConfiguracoes() {
        // Starts from "Parceiros" so a later call drops an earlier group's label; lblMeusVeiculos
        // and lblPecas are not reset, so they keep any earlier rename. Only group ids 14, 15, 19
        // and 20 and TipoConcessionaria "M" change any text.
        lblParceiros.setText("Parceiros");
        if (app.Configuracoes.IdEmpresaGrupo == 14) {
            lblParceiros.setText("Amigos Chevrolet");
        }
        if (app.Configuracoes.IdEmpresaGrupo == 15) {
            lblParceiros.setText("Clube Amigo");
        }
        if (app.ut.IsEqual(app.Configuracoes.TipoConcessionaria, "M")) {
            lblMeusVeiculos.setText("Minhas Motos");
        }
        if (app.Configuracoes.IdEmpresaGrupo == 19) {
            lblPecas.setText("Collection");
        }
        if (app.Configuracoes.IdEmpresaGrupo == 20) {
            lblPecas.setText("Jeep Gear");
        }
    }

    public void AtualizaRadioVisibility() {
        if (slRadio==null)
            return;
        // The tile is shown only for a non-empty URLRadio; it is the only place in the menu that
        // starts playback.
        if (!Utils.StringEmpty(app.Configuracoes.URLRadio)) {
            slRadio.setVisibility(View.VISIBLE);
        } else {
            slRadio.setVisibility(View.GONE);
        }
    }

    public void AtualizaServicoAndamentoVisibility() {
        if (menuPanelOsAndamento==null)
            return;
        // Visible exactly when ExibeAcompanhaServico is true.
        if (app.Configuracoes.ExibeAcompanhaServico) {
            menuPanelOsAndamento.setVisibility(View.VISIBLE);
        } else {
            menuPanelOsAndamento.setVisibility(View.GONE);
        }
    }

    public void AtualizaPecasVisibility() {
        if (menuPanelPecas==null)
            return;
        // Visible exactly when URLPecas is non-empty, the address the tile's click opens.
        if (!Utils.StringEmpty(app.Configuracoes.URLPecas)) {
            menuPanelPecas.setVisibility(View.VISIBLE);
        } else {
            menuPanelPecas.setVisibility(View.GONE);
        }
    }

    public void AtualizaEntregaVisibility() {
        if (menuPanelEntrega==null)
            return;
        // Visible exactly when ExibeAcompanhaEntrega is true.
        if (app.Configuracoes.ExibeAcompanhaEntrega) {
            menuPanelEntrega.setVisibility(View.VISIBLE);
        } else {
            menuPanelEntrega.setVisibility(View.GONE);
        }
    }

    public void AtualizaAgendaOficinaVisibility() {
        if (slOficina==null)
            return;
        // The flag is inverted here: OcultaAgendaOficina true hides the tile.
        if (!app.Configuracoes.OcultaAgendaOficina) {
            slOficina.setVisibility(View.VISIBLE);
        } else {
            slOficina.setVisibility(View.GONE);
        }
    }

    public void AtualizaNotaFiscalVisibility() {
        if (slNotasFiscais==null)
            return;
        // Visible exactly when ExibeMenuNotaFiscal is true.
        if (app.Configuracoes.ExibeMenuNotaFiscal) {
            slNotasFiscais.setVisibility(View.VISIBLE);
        } else {
            slNotasFiscais.setVisibility(View.GONE);
        }
    }

    public void AtualizaSeminovosVisibility() {
        if (slSeminovos==null)
            return;
        // Visible exactly when ExibeSeminovos is true.
        if (app.Configuracoes.ExibeSeminovos) {
            slSeminovos.setVisibility(View.VISIBLE);
        } else {
            slSeminovos.setVisibility(View.GONE);
        }
    }

    /**
     * Meant to be called repeatedly by the owner. Each call either clears the lookup flag when
     * stopped, spends one buffer tick, skips while a lookup runs, or starts one lookup; right
     * after RadioPlay the first ten calls count 10 down to 0 and the eleventh starts the request.
     */
    public void AtualizaNomeMusica() {
        if (!radioIsPlaying) {
            buscandoNome = false;
            return;
        }
        if (segundosBuffer > 0) {
            segundosBuffer--;
            return;
        }
        if (buscandoNome)
            return;
        buscandoNome = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Drops everything up to the first colon twice, keeping what follows the second
                // one: "a:b:42/c" becomes "b:42/c", then "42/c", so the id is "42". With a single
                // colon the second indexOf gives -1, substring(0) keeps the text, and "a:b/c"
                // yields "b".
                String url = app.Configuracoes.URLRadio;
                url = url.substring(url.indexOf(":") + 1);
                url = url.substring(url.indexOf(":") + 1);
                // An address with a port and no path after it has no "/" left: all of it is the id.
                String idRadio = url.indexOf("/") < 0 ? url : url.substring(0, url.indexOf("/"));
                // The id is appended as the p query value of the lookup address; the request runs
                // on the worker thread.
                String urlPlano = "http://adm.audioin.com.br/players/personalizado/RecuperaMusica.aspx?p=" + idRadio;
                app.ut.HttpGet(urlPlano);
                // Back on the main thread buscandoNome is cleared, unless the screen is finishing,
                // which lets a later call start another lookup.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing())
                            return;
                        buscandoNome = false;
                    }
                });
            }
        }).start();
    }

    /**
     * Initialised as a field, so it already exists when the constructor binds with it; onClose
     * unbinds this same instance.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            StreamService.LocalBinder b = (StreamService.LocalBinder) binder;
            service = b.getServiceInstance();
            // Takes the playing state from the service itself, so reopening the menu while the
            // stream still runs shows the pause icon and the next tap stops it.
            radioIsPlaying = service.isplaying();
            if (radioIsPlaying) {
                imgPlayerStatus.setImageResource(componentes.R.drawable.ic_pause);
            } else {
                imgPlayerStatus.setImageResource(componentes.R.drawable.ic_play);
            }
        }

        // Leaves service set; only onClose clears it.
        public void onServiceDisconnected(ComponentName className) {
        }

    };

    public void btnNotasFiscais() {
        // Reloads configuration first so the CPF check and AcessoAnonimo reflect saved values.
        // Without a CPF, anonymous users get the registration dialog and everyone else the CPF
        // dialog, and the invoice screen is not opened.
        app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        if (!app.PossuiCPFCadastrado()) {
            if (app.Configuracoes.AcessoAnonimo) {
                btnCadastroClick(false);
            } else {
                new FirebaseCPF(app, true, false, false).Show();
            }
            return;
        }
        // The invoice screen opens only when the biometric callback reports "S"; any other answer
        // does nothing.
        new AutenticacaoBiometrica(app,
                "Verificação de Identidade",
                "Acesso completo aos dados.")
                .OnAuthResult = new Constantes.OnBtnOk() {
                    @Override
                    public void onSelected(Object o, String resp) {
                if (resp.equals("S")) {
                    Intent intent = new Intent(app.ctx, actNotasFiscais.class);
                    intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
                    ((Activity) app.ctx).startActivityForResult(intent, 1004);
                }
            }
        };
    }

    public void btnCadastroClick(boolean OnlyFields) {
        // Each call replaces fs. When the dialog closes, a disconnected app finishes the host
        // activity; otherwise OnCadastroAtualizado is notified so the owner can refresh.
        fs = new FirebaseSession(app, true, OnlyFields);
        fs.OnDismissListener = new Constantes.OnBtnOk() {
                                   @Override
                                   public void onSelected(Object o, String s) {
                                       if (!app.Conectado()) {
                                           ((Activity) app.ctx).finish();
                                       } else {
                                           OnCadastroAtualizado.onSelected("", "");
                                       }
                                   }
                               };
        fs.Show();
    }

    public void btnSobreClick() {
        Intent intent = new Intent(app.ctx, actSobre.class);
        ((Activity) app.ctx).startActivityForResult(intent, 1004);
    }

    public void btnOfertasClick(int idTipoPromocao, String titulo) {
        // Opens nothing itself; the owner's OnPromoTapped decides where the type id and title
        // lead.
        OnPromoTapped.onSelected(idTipoPromocao, titulo);
    }

    public void btnRevendasClick() {
        Intent intent = new Intent(app.ctx, actSelecionaRevenda.class);
        // Sends both customer ids and SELECAO_REVENDA false; no CPF check precedes it.
        intent.putExtra("ID_CLIENTE_DMS", app.Configuracoes.IdClienteDMS);
        intent.putExtra("ID_CLIENTE", app.Configuracoes.IdClienteUsuario);
        intent.putExtra("SELECAO_REVENDA", false);
        ((Activity) app.ctx).startActivityForResult(intent, 1004);
    }

    public void btnVeiculosClick() {
        // Same configuration reload and CPF gate as btnNotasFiscais, without the biometric step;
        // the vehicle screen gets group, DMS customer id and module.
        app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        if (!app.PossuiCPFCadastrado()) {
            if (app.Configuracoes.AcessoAnonimo) {
                btnCadastroClick(false);
            } else {
                new FirebaseCPF(app, true, false, false).Show();
            }
            return;
        }
        Intent intent = new Intent(app.ctx, actVeiculo.class);
        intent.putExtra("ID_EMPRESA_GRUPO", app.Configuracoes.IdEmpresaGrupo);
        intent.putExtra("ID_CLIENTE_DMS", app.Configuracoes.IdClienteDMS);
        intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
        ((Activity) app.ctx).startActivityForResult(intent, 1004);
    }

    public void btnEntregaClick() {
        // Same CPF gate; the delivery screen receives no extras.
        app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        if (!app.PossuiCPFCadastrado()) {
            if (app.Configuracoes.AcessoAnonimo) {
                btnCadastroClick(false);
            } else {
                new FirebaseCPF(app, true, false, false).Show();
            }
            return;
        }
        Intent intent = new Intent(app.ctx, actAcompanhaEntrega.class);
        ((Activity) app.ctx).startActivityForResult(intent, 1004);
    }

    public void btnHistoricoServicoClick(int tipoSituacao) {
        app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        if (!app.PossuiCPFCadastrado()) {
            if (app.Configuracoes.AcessoAnonimo) {
                btnCadastroClick(false);
            } else {
                new FirebaseCPF(app, true, false, false).Show();
            }
            return;
        }
        // tipoSituacao goes straight into TIPO_SITUACAO_OS; the menu passes 1 from the history
        // tile and 0 from the in-progress tile.
        Intent intent = new Intent(app.ctx, actHistoricoServico.class);
        intent.putExtra("ID_CLIENTE_DMS", app.Configuracoes.IdClienteDMS);
        intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
        intent.putExtra("TIPO_SITUACAO_OS", tipoSituacao);
        ((Activity) app.ctx).startActivityForResult(intent, 1004);
    }

    /**
     * Before onServiceConnected there is no service to stop, but the binding and the started
     * service are still undone. unbindService throws IllegalArgumentException when the connection
     * is not registered: never bound or already closed, nothing is left to do; with a service, the
     * catch still stops it and drops the reference, so later RadioPlay calls become no-ops.
     */
    public void onClose() {
        if (service==null) {
            try {
                app.ctx.unbindService(mConnection);
                app.ctx.stopService(new Intent(app.ctx, StreamService.class));
            } catch (IllegalArgumentException e) {
                // never bound, or already closed
            }
            return;
        }
        try {
            service.stop();
            app.ctx.unbindService(mConnection);
            app.ctx.stopService(new Intent(app.ctx, service.getClass()));
            service = null;
        } catch (IllegalArgumentException e) {
            // service.getClass() names the StreamService class the constructor started, so this
            // stops the same service.
            app.ctx.stopService(new Intent(app.ctx, service.getClass()));
            service = null;
            e.printStackTrace();
        }
    }

    public void btnEstoqueVeiculos() {
        // Uses request code 1022, like btnModelos, while most other screens here use 1004; there
        // is no CPF check.
        Intent intent = new Intent(app.ctx, actEstoque.class);
        intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
        ((Activity) app.ctx).startActivityForResult(intent, 1022);
    }

    public void btnChatPrincipal() {

        // Gates in order: reload configuration, policy prompt, anonymous users to registration,
        // then missing lead fields to the CPF dialog with its second flag set. Only after all of
        // them does the local database decide which chat screen opens.
        app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        if (app.SolicitaPolitica())
            return;

        if (app.Configuracoes.AcessoAnonimo) {
            btnCadastroClick(false);
            return;
        }

        if (!app.ValidaCamposObrigatoriosLead()) {
            new FirebaseCPF(app, true, true, false).Show();
            return;
        }

        // The local database is looked up per login domain and module.
        SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
        DBLocalOperacoes dbLocalOperacoes = new DBLocalOperacoes(db);
        String sql = "select count(*) from CHAT_CAPA";
        int qtdChat = dbLocalOperacoes.ExecutaSQLInteger(sql);

        // A count of zero CHAT_CAPA rows opens actNovoAtendimento; any other count opens the chat
        // list.
        if (qtdChat==0) {
            Intent intent = new Intent(app.ctx, actNovoAtendimento.class);
            intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
            intent.putExtra("ID_CLIENTE", app.Configuracoes.IdClienteUsuario);
            // ID_EMPRESA_GRUPO is sent as 0, while the preferred company goes in its own extra.
            intent.putExtra("ID_EMPRESA_GRUPO", 0);
            intent.putExtra("ID_EMPRESA_PREFERENCIA", app.Configuracoes.IdEmpresaPreferencia);
            ((Activity) app.ctx).startActivityForResult(intent, 1004);
        } else {
            Intent intent = new Intent(app.ctx, actChatPrincipal.class);
            ((Activity) app.ctx).startActivityForResult(intent, 1004);
        }

    }

    public void btnModelos(String Marca) {
        // Opens the model list for the given code with request code 1022; no registration or CPF
        // check is made.
        Intent intent = new Intent(app.ctx, actModelos.class);
        intent.putExtra("MARCA", Marca);
        ((Activity) app.ctx).startActivityForResult(intent, 1022);
    }

    public void btnAgendaClick() {
        // Same gate as the other customer screens; the appointments screen gets group, DMS
        // customer id and module.
        app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.CARREGAR);
        if (!app.PossuiCPFCadastrado()) {
            if (app.Configuracoes.AcessoAnonimo) {
                btnCadastroClick(false);
            } else {
                new FirebaseCPF(app, true, false, false).Show();
            }
            return;
        }
        Intent intent = new Intent(app.ctx, actAgendamentos.class);
        intent.putExtra("ID_EMPRESA_GRUPO", app.Configuracoes.IdEmpresaGrupo);
        intent.putExtra("ID_CLIENTE_DMS", app.Configuracoes.IdClienteDMS);
        intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
        ((Activity) app.ctx).startActivityForResult(intent, 1004);
    }
}
