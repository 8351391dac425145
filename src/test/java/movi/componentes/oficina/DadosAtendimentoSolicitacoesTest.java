/*
 * Checks how DadosAtendimentoSolicitacoes totals and shows solicitations, without any server. Each
 * test inserts rows straight into the local OFI_SOLICITACAO and OFI_SOLICITACAO_ITEM tables and
 * builds the search result by hand. It then calls Atualiza once and reads the panel's fields and
 * views. The result always names contact 10, so rows of other contacts serve to prove they are
 * left out.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import componentes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.bdconcessionaria.DataBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DadosAtendimentoSolicitacoesTest {

    /**
     * The panel's Aplicacao reads from the same database this test writes to, opened with domain
     * "movi" and module Geral.
     */
    private Activity act;
    private SQLiteDatabase db;

    @Before
    public void prepara() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        db = DataBase.getInstance(act, "movi", Geral.TModuloApp.Geral).getWritableDatabase();
    }

    /**
     * itens are (type, total) pairs, e.g. "P", 100.0, "S", 80.0 inserts two item rows; the count
     * must be even or itens[i + 1] throws.
     */
    private void solicitacao(long id, long contato, String tipoServico, Object... itens) {
        ContentValues v = new ContentValues();
        v.put("ID", id);
        v.put("EMPRESA", 1);
        v.put("REVENDA", 1);
        v.put("CONTATO", contato);
        v.put("TIPO_SERVICO_OS", tipoServico);
        v.put("DESCRICAO", "Solicitação " + id);
        db.insert("OFI_SOLICITACAO", null, v);
        for (int i = 0; i < itens.length; i += 2) {
            ContentValues vi = new ContentValues();
            vi.put("ID_SOLICITACAO", id);
            vi.put("TIPO", (String) itens[i]);
            vi.put("VAL_TOTAL", (Double) itens[i + 1]);
            db.insert("OFI_SOLICITACAO_ITEM", null, vi);
        }
    }

    /**
     * Company 1, dealer 1 and contact 10, with the given O.S. number and situation;
     * PagamentoRemoto is true, so only the O.S. situation and payments decide whether the payment
     * button shows.
     */
    private Geral.TBuscaDadosAtendimentoResultado resultado(long nroOs, String situacao) {
        Geral.TBuscaDadosAtendimentoResultado r = new Geral.TBuscaDadosAtendimentoResultado();
        r.DadosAtendimento = new Geral.TDadosAtendimento();
        r.DadosAtendimento.Empresa = 1;
        r.DadosAtendimento.Revenda = 1;
        r.DadosAtendimento.Contato = 10;
        r.DadosAtendimento.OsDMS.Nro = nroOs;
        r.DadosAtendimento.OsDMS.SituacaoOs = situacao;
        r.ParametrosApp.PagamentoRemoto = true;
        return r;
    }

    /**
     * A new Aplicacao and parent layout for each panel, with Atualiza called exactly once.
     */
    private DadosAtendimentoSolicitacoes painel(Geral.TModuloApp modulo, Geral.TBuscaDadosAtendimentoResultado r) {
        DadosAtendimentoSolicitacoes ds = new DadosAtendimentoSolicitacoes(new Aplicacao(act, modulo), new RelativeLayout(act));
        ds.Atualiza(r);
        return ds;
    }

    private int visivel(DadosAtendimentoSolicitacoes ds, int id) {
        return ds.content.findViewById(id).getVisibility();
    }

    private String texto(DadosAtendimentoSolicitacoes ds, int id) {
        return ((TextView) ds.content.findViewById(id)).getText().toString();
    }

    /**
     * For type E, parts are 100 + 50 = 150 and services 80, shown as "R$ 230,00". Adding I's 30
     * and G's 20 gives 280. The X row's 999 and contact 11's 500 are not counted. There is no R
     * row for contact 10, so its total stays hidden. The four solicitations of contact 10 give
     * four children.
     */
    @Test
    public void totaisPorTipoDeServicoSeparamPecasDeServicos() {
        solicitacao(1, 10, "E", "P", 100.0, "P", 50.0, "S", 80.0);
        solicitacao(2, 10, "I", "S", 30.0);
        solicitacao(3, 10, "G", "P", 20.0);
        solicitacao(4, 10, "X", "P", 999.0);
        solicitacao(5, 11, "R", "P", 500.0);

        DadosAtendimentoSolicitacoes ds = painel(Geral.TModuloApp.Geral, resultado(3301, "1"));

        assertEquals(150.0, ds.totalPecasE, 0.001);
        assertEquals(80.0, ds.totalServicosE, 0.001);
        assertEquals("R$ 230,00", texto(ds, R.id.lblTotalE));
        assertEquals("R$ 30,00", texto(ds, R.id.lblTotalServicosI));
        assertEquals(280.0, ds.totalGeralOS, 0.001);
        assertEquals(View.VISIBLE, visivel(ds, R.id.slTotalG));
        assertEquals(View.GONE, visivel(ds, R.id.slTotalR));
        assertEquals(View.GONE, visivel(ds, R.id.semRegistrosTotal));
        assertEquals(4, ((LinearLayout) ds.content.findViewById(R.id.slSolicitacoes2)).getChildCount());
        assertEquals(View.VISIBLE, visivel(ds, R.id.btnSolicitarPagamento));
    }

    /**
     * With no rows the grand total is 0, the empty-state views show and the E total block is
     * hidden.
     */
    @Test
    public void semSolicitacoesMostraEstadoVazio() {
        DadosAtendimentoSolicitacoes ds = painel(Geral.TModuloApp.Geral, resultado(3301, "1"));

        assertEquals(0.0, ds.totalGeralOS, 0.001);
        assertEquals(View.VISIBLE, visivel(ds, R.id.semRegistrosTotal));
        assertEquals(View.GONE, visivel(ds, R.id.slTotalE));
        assertEquals(View.VISIBLE, visivel(ds, R.id.semRegistros));
    }

    /**
     * In the Concessionaria module an open O.S. with no payment hides the solicitations, even with
     * a row present, and the button goes too.
     */
    @Test
    public void concessionariaEscondeSolicitacoesDeOsAbertaSemPagamento() {
        solicitacao(1, 10, "E", "P", 100.0);

        DadosAtendimentoSolicitacoes ds = painel(Geral.TModuloApp.Concessionaria, resultado(3301, "1"));

        assertTrue(!ds.mostrarSolicitacoes);
        assertEquals(View.GONE, visivel(ds, R.id.slTotalOs));
        assertEquals(View.VISIBLE, visivel(ds, R.id.semRegistros));
        assertEquals(View.GONE, visivel(ds, R.id.btnSolicitarPagamento));
    }

    /**
     * Situation "9" hides the button, and so does a single payment whose situation is "L".
     */
    @Test
    public void botaoDePagamentoSomeComOsEncerradaOuPagamentoNaoPendente() {
        assertEquals(View.GONE, visivel(painel(Geral.TModuloApp.Geral, resultado(3301, "9")), R.id.btnSolicitarPagamento));

        Geral.TBuscaDadosAtendimentoResultado pago = resultado(3301, "1");
        Geral.TPagamento pagamento = new Geral.TPagamento();
        pagamento.Situacao = "L";
        pago.DadosAtendimento.Pagamentos = new Geral.TPagamento[]{pagamento};
        assertEquals(View.GONE, visivel(painel(Geral.TModuloApp.Geral, pago), R.id.btnSolicitarPagamento));
    }
}
