/*
 * Runs a background sync loop. Each round first waits, then, if the hour read before the wait lies
 * between 07:00 and 22:59, it loads city and freight data into the local database. It then sends
 * queued viewed, interest and no-interest reports and the pending check-in to the server. The wait
 * is tempo_espera seconds: an hour after a round with a connection, five minutes after one
 * without, so an offline device retries sooner. A single worker thread per service instance is
 * kept in thread. Both ativo and the thread's interrupt status stop the loop.
 */
package com.alrolor.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.alrolor.Dal.FreteDAL;
import com.alrolor.Dal.VeiculoDAL;
import com.alrolor.Dal.WebService;
import com.alrolor.Databases.EngineWorkout;
import com.alrolor.Enums.FreteInteresse;
import com.alrolor.Enums.StatusCheckin;
import com.alrolor.Models.Checkin;
import com.alrolor.Models.Veiculo;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import java.util.Calendar;
import java.util.List;

public class EngineManager extends Service implements Runnable {

    /**
     * Volatile because onDestroy writes it on the main thread while the worker reads it.
     */
    private volatile boolean ativo;
    private AlrolorApplication manager = null;
    private final String TAG = "EngineManager";
    private Thread thread;
    /**
     * Both values are in seconds; tempo_default is what tempo_espera returns to after a round with
     * a connection.
     */
    int tempo_espera = 3600, tempo_default = 3600;

    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate()");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.v(TAG, "onStart()");
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
        this.ativo = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "onStartCommand()");

        manager = (AlrolorApplication) getApplication();
        ativo = true;

        // Starts a worker only when none is alive, so a second start command leaves the running
        // loop in place.
        if (!(thread != null && thread.isAlive())) {
            thread = new Thread(this, "ServicoId: " + startId);
            thread.start();

        }
        // The application flag asks for a restart. Clearing the flag here means only one start
        // command acts on it. The interrupt ends the old thread's loop at its sleep.
        if (manager.isResetarThreadServico()) {
            thread.interrupt();
            thread = null;
            manager.setResetarThreadServico(false);
            thread = new Thread(this, "ServicoId: " + startId);
            thread.start();
        }

        // Not recreated by the system after being killed; a later start command, such as
        // BootReceiver's, is needed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void run() {
        // The loop ends when onDestroy clears ativo or when the thread is interrupted.
        while (this.ativo && !Thread.currentThread().isInterrupted()) {
            Calendar calendar = Calendar.getInstance();
            // The hour is read before the wait, so a round uses the time from before sleeping. For
            // example, reading 22 at 22:30 and waiting an hour means syncing at 23:30.
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            // Every round waits, so outside 07:00-22:59 the loop does not spin.
            espera();
            if ((hours >= 7) && (hours <= 22)) {
                managerSQL();
            }
        }
    }

    private void managerSQL() {
        if (WebService.conexaoOk()) {
            // A working connection restores the one-hour wait that follows an offline round's five
            // minutes.
            tempo_espera = tempo_default;
            // The full city load runs while the local city count is below 5200, so 5199 triggers
            // it and 5200 skips it. The connection is checked once more right before it.
            if (manager != null && manager.getDB().getCidadesCount() < 5200 && WebService.conexaoOk())
                new EngineWorkout(manager).setCidadesCompleto(getApplicationContext());
            if (manager != null)
                new EngineWorkout(manager).setFretesSQL();
            sendTransportistaNotificaFretesVisualizados();
            sendTransportistaInteresseFrete();
            sendTransportistaSemInteresseFrete();
            sendCheckinAtivo();
        } else {
            // 300 seconds, so an offline device checks again in five minutes instead of an hour.
            tempo_espera = 300;
        }
    }

    private void espera() {
        try {
            // 3600 * 1000 = 3,600,000 ms, well within int range.
            Thread.sleep(tempo_espera * 1000);
        } catch (InterruptedException e) {
            // Sleep clears the interrupt; it is set again so the loop in run() ends.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Any other failure is logged and the round goes on.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Uses the application's vehicle code, or the database vehicle's code when that is 0. It
     * reports each queued viewed freight with a 200 ms pause between calls.
     */
    private void sendTransportistaNotificaFretesVisualizados() {
        List<Integer> notificacoes = manager.getDB().getTodasNotificacoesPendentesFretesVisualizados();
        int codVeiculo = 0;
        if (manager != null && manager.getVeiculo() != null) {
            codVeiculo = manager.getVeiculo().getCodVeiculo();
        }
        if (codVeiculo == 0) {
            codVeiculo = manager.getDB().getVeiculo().getCodVeiculo();
        }

        if (notificacoes != null) {
            if (notificacoes.size() > 0) {
                for (Integer codFrete : notificacoes) {
                    FreteDAL.VisualizacaoAnuncio(codVeiculo, codFrete);
                    sleepDAL();
                }
            }
        }
    }

    /**
     * Resolves the user code from the in-memory transport user, falling back to the database one
     * when that gives 0. It sends TEM_INTERESSE for each queued freight with the current check-in
     * city.
     */
    private void sendTransportistaInteresseFrete() {
        Log.v(TAG, "sendTransportistaInteresseFrete()");
        List<Integer> notificacoes = manager.getDB().getTodasNotificacoesInteresseFrete();
        int codUsuario = 0;
        if (manager != null && manager.getTransportador() != null) {
            codUsuario = manager.getTransportador().getCodigo();
        }
        if (codUsuario == 0) {
            codUsuario = manager.getDB().getTransportador().getCodigo();
        }

        if (notificacoes != null) {
            try {
                if (notificacoes.size() > 0) {
                    for (Integer codFrete : notificacoes) {
                        // Same bound as the receivers: codes of 1000000 and above are not sent but
                        // still paced by sleepDAL.
                        if (codFrete < 1000000) {
                            FreteDAL.SetNotificacoesFrete(codFrete, codUsuario, manager.getDB().getCodCidadeCheckin(), FreteInteresse.TEM_INTERESSE);
                        }
                        sleepDAL();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                Crashlytics.logException(e2);
            }
        }
    }

    /**
     * Same flow as the interest pass, but it sends SEM_INTERESSE for the freights queued as
     * no-interest.
     */
    private void sendTransportistaSemInteresseFrete() {
        Log.v(TAG, "sendTransportistaSemInteresseFrete()");

        List<Integer> notificacoes = manager.getDB().getTodasNotificacoesSemInteresseFrete();
        int codUsuario = 0;
        if (manager != null && manager.getTransportador() != null) {
            codUsuario = manager.getTransportador().getCodigo();
        }
        if (codUsuario == 0) {
            codUsuario = manager.getDB().getTransportador().getCodigo();
        }

        if (notificacoes != null) {
            try {
                if (notificacoes.size() > 0) {
                    for (Integer codFrete : notificacoes) {
                        // Codes of 1000000 and above are passed over here too.
                        if (codFrete < 1000000) {
                            FreteDAL.SetNotificacoesFrete(codFrete, codUsuario, manager.getDB().getCodCidadeCheckin(), FreteInteresse.SEM_INTERESSE);
                        }
                        sleepDAL();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                Crashlytics.logException(e2);
            }
        }
    }

    /**
     * Sends at most one check-in per round. INATIVO sends only the plate. ATIVO sends a Veiculo
     * carrying just the plate and coordinates. A missing check-in or plate sends nothing.
     */
    private void sendCheckinAtivo() {
        Log.v(TAG, "sendTransportistaInteresseFrete()");

        Checkin checkin = manager.getDB().getNotificacoesCheckin();

        if (checkin != null && checkin.getPlaca() != null) {
            if (checkin.getAcao() == StatusCheckin.INATIVO) {
                VeiculoDAL.SetaCheckinInativo(checkin.getPlaca());
            } else if (checkin.getAcao() == StatusCheckin.ATIVO) {
                // Only plate, latitude and longitude are filled; every other field keeps its
                // default of 0 or null.
                Veiculo veiculo = new Veiculo();
                veiculo.setLatitude(checkin.getLatitude());
                veiculo.setLongitude(checkin.getLongitude());
                veiculo.setPlaca(checkin.getPlaca());
                VeiculoDAL.SetaCheckinAtivo(veiculo);
            }
        }
    }

    /**
     * Pauses 200 ms between server calls in the send loops; a failed sleep is logged and the loop
     * continues.
     */
    private void sleepDAL() {
        int tempo = 200;
        try {
            Thread.sleep(tempo);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
