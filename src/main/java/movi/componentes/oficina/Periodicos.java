/*
 * Loads and displays the periodic-service rows for one record and chassis, with optional swipe
 * actions that change an item's status. Each load runs app.CalculaPeriodicosDMS on a new worker
 * thread and then posts the view updates to the main thread. The carregando flag drops any load
 * requested while another is running. The constructor starts a first read-only load. The first
 * successful load creates the adapter, and later loads only swap its rows. Both the adapter's
 * refresh listener and the swipe callbacks re-enter AtualizaPeriodicos with a km and a status.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.wdullaer.swipeactionadapter.SwipeActionAdapter;
import com.wdullaer.swipeactionadapter.SwipeDirection;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.bdutils.ERPDataTable;

public class Periodicos {
    //region VARIÁVEIS LOCAIS
    private Aplicacao app;
    private long idFicha;
    private String chassi;
    public View content;

    //region Componentes
    private View progress;
    private View semRegistros;
    private ListView listaPeriodicos;
    //endregion

    //region Campos globais
    private ERPDataTable dtPeriodicos;
    /**
     * Written on the worker thread and read in the runnable it posts afterwards.
     */
    private boolean operacaook;
    private adpPeriodicos adapter;
    /**
     * Set when a load starts and cleared only at the end of the posted runnable. The early return
     * for a finishing screen leaves it true, so no later load starts.
     */
    private boolean carregando = false;
    /**
     * Km of the last swiped row, as sent to the reload.
     */
    private int kmSelecionada = 0;
    private boolean swipeEnabled = false;
    //endregion
    //endregion

    public Periodicos(Aplicacao app, long idFicha, String chassi, boolean swipeEnabled) {
        this.app = app;
        this.idFicha = idFicha;
        this.chassi = chassi;
        this.swipeEnabled = swipeEnabled;

        content = ((Activity) this.app.ctx).getLayoutInflater().inflate(R.layout.lay_periodicos, null);
        progress = content.findViewById(R.id.layProgressOverlay);
        semRegistros = content.findViewById(R.id.semRegistros);
        listaPeriodicos = content.findViewById(R.id.listaPeriodicos);

        // A km of 0 means a full load, which shows the overlay and hides the list. apenasConsulta
        // is true here and false in the listener and swipe reloads.
        AtualizaPeriodicos(0, "", false, true);
    }

    /**
     * A km of 0 or less hides the list and the empty view behind the overlay. A positive km keeps
     * the list on screen and shows the overlay only when mostrarProgresso is set. For example, a
     * swipe calls with mostrarProgresso false, so the list stays visible with no overlay, while
     * the adapter listener passes true.
     */
    public void AtualizaPeriodicos(final int kmAtualizacao, final String status, boolean mostrarProgresso, boolean apenasConsulta) {
        if (carregando) return;
        if (kmAtualizacao <= 0) {
            progress.setVisibility(View.VISIBLE);
            semRegistros.setVisibility(View.GONE);
            listaPeriodicos.setVisibility(View.GONE);
        }
        if (mostrarProgresso) {
            progress.setVisibility(View.VISIBLE);
        }
        carregando = true;

        // Bound to the main looper, so the posted runnable may touch views.
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh table is built on every run, replacing the one the previous load left.
                dtPeriodicos = new ERPDataTable(app.ctx, app.Modulo);
                operacaook = app.CalculaPeriodicosDMS(dtPeriodicos, idFicha, chassi, 0, kmAtualizacao, status, apenasConsulta);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the screen is finishing, the views are left untouched.
                        if (app.ut.IsFinishing()) return;

                        progress.setVisibility(View.GONE);
                        if (!operacaook) {
                            // On failure the app's error message is shown. The row-count
                            // visibility below still runs on the new table.
                            app.ut.MensagemAviso(app.getMensagemErro());
                        } else {
                            if (adapter == null) {
                                adapter = new adpPeriodicos(dtPeriodicos, app, swipeEnabled);
                                adapter.listener = new Constantes.DataRefreshedListener() {
                                    @Override
                                    public void onDataRefreshed(int km, String status) {
                                        // A refresh raised by the adapter reloads for that km and
                                        // status with the overlay shown.
                                        AtualizaPeriodicos(km, status, true, false);
                                    }
                                };

                                if (!swipeEnabled) {
                                    listaPeriodicos.setAdapter(adapter);
                                } else {
                                    // Wraps the list adapter and is bound to the ListView. Normal
                                    // left and right swipes get their own background layouts.
                                    final SwipeActionAdapter swipeAdapter = new SwipeActionAdapter(adapter);
                                    swipeAdapter.setListView(listaPeriodicos);

                                    listaPeriodicos.setAdapter(swipeAdapter);

                                    swipeAdapter.addBackground(SwipeDirection.DIRECTION_NORMAL_LEFT, R.layout.lay_periodicos_left)
                                        .addBackground(SwipeDirection.DIRECTION_NORMAL_RIGHT, R.layout.lay_periodicos_right);
                                    swipeAdapter.setSwipeActionListener(new SwipeActionAdapter.SwipeActionListener() {
                                        @Override
                                        public boolean hasActions(int position, SwipeDirection direction) {
                                            // Swiping is offered only with the edit permission and
                                            // while no load is running. Either direction is then
                                            // accepted.
                                            if (!app.PermissaoFuncao(Geral.TDicFuncao.FuncaoEditarFichaSeguimento, false)) {
                                                return false;
                                            }

                                            if (carregando) return false;
                                            if (direction.isLeft()) return true;
                                            if (direction.isRight()) return true;
                                            return false;
                                        }

                                        @Override
                                        public boolean shouldDismiss(int position, SwipeDirection direction) {
                                            // Every swiped row is dismissed.
                                            return true;
                                        }

                                        @Override
                                        public void onSwipe(int[] positionList, SwipeDirection[] directionList) {
                                            for (int i = 0; i < positionList.length; i++) {
                                                SwipeDirection direction = directionList[i];
                                                int position = positionList[i];
                                                ERPDataTable.ERPDataRow row = (ERPDataTable.ERPDataRow) swipeAdapter.getAdapter().getItem(position);
                                                // The swiped row is read from the list's adapter:
                                                // a started load replaces dtPeriodicos on its
                                                // worker. The swiped row's km is the one sent. A left swipe
                                                // sends status "R" and a right swipe sends "P". Once
                                                // one call in this loop starts loading, the later
                                                // positions in the same batch are dropped by the
                                                // carregando guard.
                                                kmSelecionada = row.AsInteger("KILOMETRAGEM");
                                                // The row is flagged LOADING = "S" before the
                                                // reload, and the list is redrawn after each
                                                // position.
                                                row.Edit();
                                                row.SetValue("LOADING", "S");
                                                row.Post();
                                                switch (direction) {
                                                    case DIRECTION_NORMAL_LEFT:
                                                    case DIRECTION_FAR_LEFT:
                                                        AtualizaPeriodicos(kmSelecionada, "R", false, false);
                                                        break;
                                                    case DIRECTION_NORMAL_RIGHT:
                                                    case DIRECTION_FAR_RIGHT:
                                                        AtualizaPeriodicos(kmSelecionada, "P", false, false);
                                                        break;
                                                }
                                                swipeAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Later loads keep the same adapter, and so the same swipe wiring,
                                // and only replace its rows with the new table's.
                                adapter.clear();
                                adapter.addAll(dtPeriodicos.Rows);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Visibility follows the row count of the latest table, whether the load
                        // succeeded or not.
                        if (dtPeriodicos.Count() > 0) {
                            listaPeriodicos.setVisibility(View.VISIBLE);
                            semRegistros.setVisibility(View.GONE);
                        } else {
                            listaPeriodicos.setVisibility(View.GONE);
                            semRegistros.setVisibility(View.VISIBLE);
                        }

                        // Cleared last, after every view update, so the next load waits until this
                        // one has been applied.
                        carregando = false;
                    }
                });
            }
        });
        thread.start();
    }

}
