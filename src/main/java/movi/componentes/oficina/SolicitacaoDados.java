/*
 * Builds a framed card for one request: the bold description, a line with type and status, then
 * one line per item read from the local database. VAL_TOTAL is summed over the items as they are
 * added, so the total shown at the end matches the listed items.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Utils;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;

/**
 * Card of one request (an OFI_SOLICITACAO row) with its items from OFI_SOLICITACAO_ITEM. The
 * request's total shows only when totaliza is set.
 */
public class SolicitacaoDados {

    public View content;
    private LinearLayout card;

    public SolicitacaoDados(Aplicacao app, RelativeLayout gridParent, int empresa, int revenda, long contato, ERPDataTable.ERPDataRow solicitacao,
                            boolean editavel, int margem, boolean exibeFotos, boolean exibeItens, boolean totaliza, String chassi, boolean selecionavel) {
        Activity act = (Activity) app.ctx;
        card = new LinearLayout(act);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.color.bloco);
        card.setPadding(24, 16, 24, 16);
        LinearLayout.LayoutParams margens = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin is doubled above and below: margem 8 gives 16 px on each side, and none at
        // left or right.
        margens.setMargins(0, margem * 2, 0, margem * 2);
        LinearLayout moldura = new LinearLayout(act);
        // The card sits inside an outer LinearLayout, so the margins apply within `content`
        // itself, whatever parent the caller puts it in.
        moldura.addView(card, margens);
        content = moldura;

        DadosAtendimentoLinha.Texto(card, solicitacao.AsString("DESCRICAO")).setTypeface(null, Typeface.BOLD);
        // The service-type code is turned into a name through NomeTipoServico, while STATUS is
        // shown as stored.
        DadosAtendimentoLinha.Texto(card, "Tipo: " + NomeTipoServico(solicitacao.AsString("TIPO_SERVICO_OS")) + "   Situação: " + solicitacao.AsString("STATUS"));

        // Opens the local database for the app's login domain and module each time a card is
        // built.
        DBLocalOperacoes bdLocal = new DBLocalOperacoes(DataBase.getInstance(app.ctx, app.configApp.DominioLogin, app.Modulo).getWritableDatabase());
        // Items are filtered by the request's ID and ordered by ID. With no rows, no item lines
        // are added and the total stays 0.
        ERPDataTable itens = bdLocal.BuscaDados(app.ctx, "select TIPO, DESCRICAO, QUANTIDADE, VAL_TOTAL from OFI_SOLICITACAO_ITEM where ID_SOLICITACAO = ? order by ID", solicitacao.AsString("ID"));
        double total = 0;
        for (ERPDataTable.ERPDataRow item : itens.Rows) {
            // Summed as a double: items of 150.00 and 49.90 give a total of 199.90.
            total += item.AsFloat("VAL_TOTAL");
            DadosAtendimentoLinha.Texto(card, (item.AsString("TIPO").equals("P") ? "Peça: " : "Serviço: ") + item.AsString("DESCRICAO")
                    + " (" + Utils.FormatCurrency(item.AsFloat("QUANTIDADE")) + ")   R$ " + Utils.FormatCurrency(item.AsFloat("VAL_TOTAL")));
        }
        if (totaliza) {
            DadosAtendimentoLinha.Texto(card, "Total da solicitação: R$ " + Utils.FormatCurrency(total)).setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Unknown codes come back unchanged, so "X" returns "X". A null code throws
     * NullPointerException, as a switch on a null String does.
     */
    static String NomeTipoServico(String tipo) {
        switch (tipo) {
            case "E": return "Externo";
            case "I": return "Interno";
            case "G": return "Garantia";
            case "R": return "Revisão";
        }
        return tipo;
    }
}
