/*
 * Builds the panel for one service visit that lists its requests, shows part and service totals
 * per service type, and offers a button to request payment. The constructor inflates the layout
 * and wires the button. Atualiza must run before the button can be used, because the click handler
 * reads the stored resultado. Each Atualiza call sets the button's visibility, reads the visit's
 * requests and summed item values from the local SQLite tables, and fills the per-type totals
 * through AlimentaTotalOS. It then decides whether totals and request rows are shown. The totals
 * stay in public fields after each call.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;

public class DadosAtendimentoSolicitacoes {

    //region VARIÁVEIS LOCAIS
    private RelativeLayout gridParent;
    private Aplicacao app;
    public View content;
    /**
     * Last result passed to Atualiza. It is null until the first call, and both Atualiza's callers
     * and Handle_solicitaPagamentoClick dereference it.
     */
    private Geral.TBuscaDadosAtendimentoResultado resultado;

    //region Componentes
    private View semRegistrosTotal;
    private LinearLayout slSolicitacoes;
    private View slTotalOs;

    private View semRegistros;

    private View slTotalE;
    private TextView lblTotalPecasE;
    private TextView lblTotalServicosE;
    private TextView lblTotalE;

    private View slTotalI;
    private TextView lblTotalPecasI;
    private TextView lblTotalServicosI;
    private TextView lblTotalI;

    private View slTotalG;
    private TextView lblTotalPecasG;
    private TextView lblTotalServicosG;
    private TextView lblTotalG;

    private View slTotalR;
    private TextView lblTotalPecasR;
    private TextView lblTotalServicosR;
    private TextView lblTotalR;

    private View btnSolicitarPagamento;
    //endregion

    //region CAMPOS GLOBAIS
    public double totalGeralOS, totalPecasG, totalPecasE, totalPecasI, totalPecasR;
    /**
     * Totals from the latest AlimentaTotalOS run. The suffixes E, I, G and R match the
     * TIPO_SERVICO_OS codes it tests, and the fields are zeroed at the start of each run.
     */
    public double totalServicosG, totalServicosE, totalServicosI, totalServicosR;
    /**
     * Recomputed on every Atualiza call. When it ends up false, no request rows are added.
     */
    public boolean mostrarSolicitacoes;
    //endregion

    //endregion

    public DadosAtendimentoSolicitacoes(final Aplicacao app, RelativeLayout gridParent) {
        this.app = app;
        this.gridParent = gridParent;

        // Inflated without a parent, so the owner must attach content itself. The cast requires
        // app.ctx to be an Activity.
        content = ((Activity)this.app.ctx).getLayoutInflater().inflate(R.layout.lay_dados_atendimento_solicitacoes, null);
        semRegistrosTotal = content.findViewById(R.id.semRegistrosTotal);
        slSolicitacoes = content.findViewById(R.id.slSolicitacoes2);
        slTotalOs = content.findViewById(R.id.slTotalOs);


        semRegistros = content.findViewById(R.id.semRegistros);

        slTotalE = content.findViewById(R.id.slTotalE);
        lblTotalPecasE = content.findViewById(R.id.lblTotalPecasE);
        lblTotalServicosE = content.findViewById(R.id.lblTotalServicosE);
        lblTotalE = content.findViewById(R.id.lblTotalE);

        slTotalI = content.findViewById(R.id.slTotalI);
        lblTotalPecasI = content.findViewById(R.id.lblTotalPecasI);
        lblTotalServicosI = content.findViewById(R.id.lblTotalServicosI);
        lblTotalI = content.findViewById(R.id.lblTotalI);

        slTotalG = content.findViewById(R.id.slTotalG);
        lblTotalPecasG = content.findViewById(R.id.lblTotalPecasG);
        lblTotalServicosG = content.findViewById(R.id.lblTotalServicosG);
        lblTotalG = content.findViewById(R.id.lblTotalG);

        slTotalR = content.findViewById(R.id.slTotalR);
        lblTotalPecasR = content.findViewById(R.id.lblTotalPecasR);
        lblTotalServicosR = content.findViewById(R.id.lblTotalServicosR);
        lblTotalR = content.findViewById(R.id.lblTotalR);

        btnSolicitarPagamento = content.findViewById(R.id.btnSolicitarPagamento);
        btnSolicitarPagamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When app.ValidClick returns false for this key, the click is ignored.
                if(!app.ValidClick("btnpagamento")) return;

                Handle_solicitaPagamentoClick();
            }
        });


    }

    public void Atualiza(Geral.TBuscaDadosAtendimentoResultado resultado) {
        this.resultado = resultado;
        SolicitacaoDados solicitacao;

        // The button starts hidden. It is shown only when remote payment is enabled, the OS has a
        // number above 0, its situation is not "9", and the module is Geral.
        btnSolicitarPagamento.setVisibility(View.GONE);
        if (this.resultado.ParametrosApp.PagamentoRemoto) {
            //Verifica se a OS está aberta
            if (this.resultado.DadosAtendimento.OsDMS.Nro > 0 && !app.ut.IsEqual(this.resultado.DadosAtendimento.OsDMS.SituacaoOs, "9")) {
                if (app.Modulo == Geral.TModuloApp.Geral) {
                    btnSolicitarPagamento.setVisibility(View.VISIBLE);
                }
            }
        }

        // Only the first payment is checked. If its Situacao is anything but "P", the button is
        // hidden even when the checks above showed it.
        if (this.resultado.DadosAtendimento.Pagamentos!=null && this.resultado.DadosAtendimento.Pagamentos.length > 0) {
            if (!this.resultado.DadosAtendimento.Pagamentos[0].Situacao.equals("P")) {
                btnSolicitarPagamento.setVisibility(View.GONE);
            }
        }

        // Cleared first, so repeated Atualiza calls replace the rows instead of appending
        // duplicates.
        slSolicitacoes.removeAllViews();

        // The database is obtained for the current context, login domain and module, and is shared
        // by both queries below.
        SQLiteDatabase db = DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase();
        DBLocalOperacoes bdLocal = new DBLocalOperacoes(db);
        ERPDataTable dt;
        String sql;
        //Solicitações
        sql = "select * from OFI_SOLICITACAO ";
        // Selects the requests of this visit by company, dealership and contact, ordered by ID,
        // which sets the order of the rows added below.
        sql += " where EMPRESA = " + this.resultado.DadosAtendimento.Empresa;
        sql += "  and REVENDA = " + this.resultado.DadosAtendimento.Revenda;
        sql += "  and CONTATO = " + this.resultado.DadosAtendimento.Contato;
        sql += " order by ID";
        dt = bdLocal.BuscaDados(app.ctx, sql);


        // Sums item VAL_TOTAL for each pair of request TIPO_SERVICO_OS and item TIPO for the same
        // visit. The group by yields at most one row per pair, and AlimentaTotalOS relies on that.
        sql = "select A.TIPO_SERVICO_OS, B.TIPO, sum(B.VAL_TOTAL) VAL_TOTAL ";
        sql += " from OFI_SOLICITACAO A, OFI_SOLICITACAO_ITEM B ";
        sql += "  where B.ID_SOLICITACAO = A.ID ";
        sql += "    and A.EMPRESA = " + this.resultado.DadosAtendimento.Empresa;
        sql += "    and A.REVENDA = " + this.resultado.DadosAtendimento.Revenda;
        sql += "    and A.CONTATO = " + this.resultado.DadosAtendimento.Contato;
        sql += "  group by A.TIPO_SERVICO_OS, B.TIPO ";

        ERPDataTable dtTotais = bdLocal.BuscaDados(app.ctx, sql);
        // Must run before the totaliza decision, which reads the totalGeralOS computed here.
        AlimentaTotalOS(dtTotais);

        // Only the Concessionaria module can turn totals off: they stay on when the grand total is
        // above 0 or the OS situation is "9". For example, a grand total of 0 with situation "1"
        // gives false, which keeps slTotalOs hidden and is passed to each request view.
        boolean totaliza = true;

        if (app.Modulo == Geral.TModuloApp.Concessionaria) {
            if (totalGeralOS > 0) {
                //OS com valores: totaliza
            } else if (app.ut.IsEqual(this.resultado.DadosAtendimento.OsDMS.SituacaoOs, "9")) {
                //OS encerrada: totaliza
            } else {
                totaliza = false;
            }
        }

        // Taken from the parameters but forced on in Geral. Otherwise it is still turned on when
        // any payment exists, or when the OS is numbered and in situation "9".
        mostrarSolicitacoes = this.resultado.ParametrosApp.MostrarValoresOSAndamento;
        if (app.Modulo == Geral.TModuloApp.Geral) {
            mostrarSolicitacoes = true;
        }

        if (!mostrarSolicitacoes) {
            if (this.resultado.DadosAtendimento.Pagamentos!=null && this.resultado.DadosAtendimento.Pagamentos.length>0) {
                mostrarSolicitacoes = true;
            } else if (this.resultado.DadosAtendimento.OsDMS.Nro > 0 && app.ut.IsEqual(this.resultado.DadosAtendimento.OsDMS.SituacaoOs, "9")) {
                mostrarSolicitacoes = true;
            }
        }

        // Hidden by default and shown only when request rows are shown and totaliza holds.
        slTotalOs.setVisibility(View.GONE);

        boolean temSolicitacoes = false;
        if (mostrarSolicitacoes) {
            if (totaliza) {
                slTotalOs.setVisibility(View.VISIBLE);
            }
            for (ERPDataTable.ERPDataRow solicit : dt.Rows) {
                // Each request row becomes its own SolicitacaoDados view. It gets the visit keys,
                // the row, the chassis and totaliza, and the other literal arguments are passed as
                // written.
                solicitacao = new SolicitacaoDados(app, gridParent, this.resultado.DadosAtendimento.Empresa, this.resultado.DadosAtendimento.Revenda, this.resultado.DadosAtendimento.Contato, solicit, false, 5, false, true, totaliza, this.resultado.DadosAtendimento.Veiculo.Chassi, false);
                slSolicitacoes.addView(solicitacao.content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                temSolicitacoes = true;
            }

        }
        // The empty message also shows when requests exist but mostrarSolicitacoes is false,
        // because then no row was added.
        if (temSolicitacoes) {
            semRegistros.setVisibility(View.GONE);
        } else {
            semRegistros.setVisibility(View.VISIBLE);
        }
    }

    private void AlimentaTotalOS(ERPDataTable dt) {
        slTotalE.setVisibility(View.GONE);
        slTotalI.setVisibility(View.GONE);
        slTotalG.setVisibility(View.GONE);
        slTotalR.setVisibility(View.GONE);
        semRegistrosTotal.setVisibility(View.VISIBLE);

        totalPecasE = 0;
        totalPecasI = 0;
        totalPecasG = 0;
        totalPecasR = 0;

        totalServicosE = 0;
        totalServicosI = 0;
        totalServicosG = 0;
        totalServicosR = 0;

        // Labels are written only when rows exist. With an empty table they keep their old text,
        // but all sections stay hidden.
        if (dt.Count() > 0) {
            semRegistrosTotal.setVisibility(View.GONE);
            for (ERPDataTable.ERPDataRow row : dt.Rows) {
                if (row.AsString("TIPO_SERVICO_OS").equals("E")) {
                    slTotalE.setVisibility(View.VISIBLE);
                    if (row.AsString("TIPO").equals("P")) {
                        totalPecasE = row.AsFloat("VAL_TOTAL");
                    } else {
                        totalServicosE = row.AsFloat("VAL_TOTAL");
                    }
                }
                if (row.AsString("TIPO_SERVICO_OS").equals("I")) {
                    slTotalI.setVisibility(View.VISIBLE);
                    if (row.AsString("TIPO").equals("P")) {
                        totalPecasI = row.AsFloat("VAL_TOTAL");
                    } else {
                        totalServicosI = row.AsFloat("VAL_TOTAL");
                    }
                }
                if (row.AsString("TIPO_SERVICO_OS").equals("G")) {
                    slTotalG.setVisibility(View.VISIBLE);
                    if (row.AsString("TIPO").equals("P")) {
                        totalPecasG = row.AsFloat("VAL_TOTAL");
                    } else {
                        totalServicosG = row.AsFloat("VAL_TOTAL");
                    }
                }
                if (row.AsString("TIPO_SERVICO_OS").equals("R")) {
                    slTotalR.setVisibility(View.VISIBLE);
                    if (row.AsString("TIPO").equals("P")) {
                        totalPecasR = row.AsFloat("VAL_TOTAL");
                    } else {
                        totalServicosR = row.AsFloat("VAL_TOTAL");
                    }
                }
            }
            lblTotalPecasE.setText("R$ " + Utils.FormatCurrency(totalPecasE));
            lblTotalServicosE.setText("R$ " + Utils.FormatCurrency(totalServicosE));
            lblTotalE.setText("R$ " + Utils.FormatCurrency(totalPecasE + totalServicosE));

            lblTotalPecasI.setText("R$ " + Utils.FormatCurrency(totalPecasI));
            lblTotalServicosI.setText("R$ " + Utils.FormatCurrency(totalServicosI));
            lblTotalI.setText("R$ " + Utils.FormatCurrency(totalPecasI + totalServicosI));

            lblTotalPecasG.setText("R$ " + Utils.FormatCurrency(totalPecasG));
            lblTotalServicosG.setText("R$ " + Utils.FormatCurrency(totalServicosG));
            lblTotalG.setText("R$ " + Utils.FormatCurrency(totalPecasG + totalServicosG));

            lblTotalPecasR.setText("R$ " + Utils.FormatCurrency(totalPecasR));
            lblTotalServicosR.setText("R$ " + Utils.FormatCurrency(totalServicosR));
            lblTotalR.setText("R$ " + Utils.FormatCurrency(totalPecasR + totalServicosR));
        }
        //TOTAL GERAL
        totalGeralOS = totalPecasE + totalServicosE + totalPecasI + totalServicosI + totalPecasG + totalServicosG + totalPecasR + totalServicosR;
    }

    /**
     * Checks run in order: a DMS user code above 0, the payment permission, an opened OS (number
     * above 0), and an OS not in situation "9". The first check that fails shows a warning and
     * stops, and the callback fires only when all four pass.
     */
    private void Handle_solicitaPagamentoClick() {
        if (app.Configuracoes.CodigoDMS <= 0) {
            app.ut.MensagemAviso("Código de usuário não identificado.");
            return;
        }

        if (!app.PermissaoFuncao(Geral.TDicFuncao.FuncaoSolicitarPagamento, false)) {
            app.ut.MensagemAviso("Usuário não possui permissão para solicitar pagamento.");
            return;
        }

        if (this.resultado.DadosAtendimento.OsDMS.Nro<=0) {
            app.ut.MensagemAviso("O.S. pendente de abertura.");
            return;
        }
        if (app.ut.IsEqual(this.resultado.DadosAtendimento.OsDMS.SituacaoOs, "9")) {
            app.ut.MensagemAviso("O.S. já encerrada.");
            return;
        }

        OnSolicitaPagamento.onSelected("","");
    }

    /**
     * Set by the owner. It is invoked with two empty strings once the checks in
     * Handle_solicitaPagamentoClick pass.
     */
    public Constantes.OnBtnOk OnSolicitaPagamento;

}
