/*
 * Runs the app's background services under Robolectric and reads what reached the server through
 * the inherited servico field. Most tests first store a logged-in carrier from a login on the
 * service and load cities and freights. They then start a service through Robolectric and either
 * call one private step of its loop by reflection or let its worker thread run for a stretch of
 * the app's time. Finally they check the database, the server's records and the posted
 * notifications. Time-of-day rules are reached by shifting Java's default time zone, which each
 * test puts back in a finally block.
 */
package com.alrolor.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import com.alrolor.App;
import com.alrolor.ComServico;
import com.alrolor.Dal.LoginDAL;
import com.alrolor.Databases.DatabaseLoad;
import com.alrolor.Databases.EngineWorkout;
import com.alrolor.Enums.StatusCheckin;
import com.alrolor.Enums.TipoUsuario;
import com.alrolor.Models.Checkin;
import com.alrolor.Models.Transportador;
import com.alrolor.Models.Veiculo;
import com.alrolor.Receivers.BootReceiver;
import com.alrolor.polifreteandroid.AlrolorActivity;
import com.alrolor.polifreteandroid.DetalheFreteActivity;
import com.alrolor.polifreteandroid.R;
import com.alrolor.polifreteandroid.Util;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ServicosTest extends ComServico {

    /** Maria stored as the logged-in carrier, as a login leaves her, with the freights synced. */
    private void mariaGuardadaComFretes() {
        // Logs in on the service with the plate and the MD5 of the password, then stores the
        // returned JSON with those same credentials as the current user.
        App.manager().getDB().setUsuario(LoginDAL.getLoginSite("XYZ-9876", Util.md5("abcd")).getJson(), "XYZ-9876", Util.md5("abcd"));
        // The carrier, and through it the vehicle, is read back from the database, so it holds
        // whatever the stored JSON carried.
        Transportador maria = App.manager().getDB().getTransportador();
        App.manager().setTransportador(maria);
        App.manager().setVeiculo(maria.getVeiculo());
        App.manager().setTipoUsuario(TipoUsuario.TRANSPORTADOR);
        // Constructing DatabaseLoad is what leaves the cities and the freights in the database;
        // the first test finds 13 freights.
        new DatabaseLoad(App.manager());
    }

    /** Runs the service's private step, as its loop does. */
    private static Object roda(Object servico, String metodo) throws Exception {
        // getDeclaredMethod finds only a no-argument method declared on the service's own class;
        // setAccessible lets the private one be called.
        Method m = servico.getClass().getDeclaredMethod(metodo);
        m.setAccessible(true);
        return m.invoke(servico);
    }

    private static <T extends Service> T inicia(Class<T> classe) {
        T servico = Robolectric.buildService(classe).create().get();
        // create() alone does not run the start logic, so onStartCommand is called with start id
        // 1, as on a first start; later calls pass id 2.
        servico.onStartCommand(new Intent(App.application(), classe), 0, 1);
        return servico;
    }

    /** Sets the device's clock to read that time of day now; returns the zone to put back. */
    private static TimeZone relogio(int horas, int minutos, int segundos) {
        // Milliseconds since midnight UTC; at 09:00 UTC this is 32 400 000.
        long agora = System.currentTimeMillis() % (24 * 3600 * 1000L);
        // Offset that makes local time read the requested time: for 12:10:30 at 09:00 UTC it is 43
        // 830 000 − 32 400 000 = 11 430 000 ms, about +3 h 10 min 30 s.
        long deslocamento = (horas * 3600 + minutos * 60 + segundos) * 1000L - agora;
        // Offsets above +12 h are moved back one day: wanting 23:00 at 01:00 UTC gives +22 h,
        // which becomes −2 h.
        if (deslocamento > 12 * 3600 * 1000L) {
            deslocamento -= 24 * 3600 * 1000L;
        }
        TimeZone fuso = TimeZone.getDefault();
        // The offset stays within a day, about 86.4 million ms, so the int cast holds. Only Java's
        // default zone changes, and the previous one is returned for the caller's finally block.
        TimeZone.setDefault(new SimpleTimeZone((int) deslocamento, "Relogio"));
        return fuso;
    }

    /** The service's worker thread. */
    private static Thread trabalhador(Service servico, String campo) throws Exception {
        // Reads the private field named by campo from the service's own class; the tests pass
        // "thread".
        Field f = servico.getClass().getDeclaredField(campo);
        f.setAccessible(true);
        return (Thread) f.get(servico);
    }

    /** How many live threads run that service's loop. */
    private static int lacos(Class<? extends Service> classe) {
        int n = 0;
        // Counts live threads whose class name starts with the service class name plus "$", i.e.
        // nested or anonymous Thread subclasses of that service.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            n += t.isAlive() && t.getClass().getName().startsWith(classe.getName() + "$") ? 1 : 0;
        }
        return n;
    }

    private static NotificationManager notificacoes() {
        return (NotificationManager) App.application().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String texto(Notification n) {
        // Title and expanded text are joined by " | ", the form the assertions compare; missing
        // big text would show as "null" after the bar.
        return n.extras.getString(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
    }

    @Test
    public void sincronizacaoGuardaEClassificaEReclassificaNoCheckin() throws Exception {
        mariaGuardadaComFretes();
        // The database and the manager's in-memory list must agree after the load.
        assertEquals(13, App.manager().getDB().getFreteCount());
        assertEquals(13, App.manager().getFretes().size());
        // Maria, checked in at Curitiba with a Truck/Sider: Curitiba's Truck/Sider freight is new and matches all.
        assertEquals(25, App.manager().getDB().getFreteByCodFrete(106).getClassificacao());
        // Freight 101 rates 1 from Curitiba and 10 from Campinas below, so the check-in city
        // drives its score.
        assertEquals(1, App.manager().getDB().getFreteByCodFrete(101).getClassificacao());

        Veiculo emCampinas = App.manager().getVeiculo();
        emCampinas.setCidadeCheckin("Campinas");
        emCampinas.setCodigoCidadeCheckin(10970);
        emCampinas.setLatitude("-22.90556");
        emCampinas.setLongitude("-47.06083");
        // Only the vehicle held by the manager is moved, not the stored one; reClassificaFretes
        // rates the stored freights again against it and writes the scores back to the database.
        new EngineWorkout(App.manager()).reClassificaFretes();
        assertEquals(10, App.manager().getDB().getFreteByCodFrete(101).getClassificacao());
        // Freight 106 falls from 25 to 1 once the check-in leaves Curitiba.
        assertEquals(1, App.manager().getDB().getFreteByCodFrete(106).getClassificacao());
    }

    @Test
    public void rodadaDoEngineManagerEnviaOQueFicouNaFila() throws Exception {
        mariaGuardadaComFretes();
        // Viewed, interested and discarded marks are each queued on a different freight, plus a
        // queued check-in with status INATIVO at Curitiba.
        App.manager().getDB().setFreteVisualizado(101, true);
        App.manager().getDB().setFreteInteresse(102, true);
        App.manager().getDB().setFreteDescartado(103, true);
        Checkin ocupado = new Checkin();
        ocupado.setAcao(StatusCheckin.INATIVO);
        ocupado.setPlaca("XYZ-9876");
        ocupado.setLatitude("-25.42778");
        ocupado.setLongitude("-49.27306");
        App.manager().getDB().addFilaNotificacoesCheckin(ocupado);

        // One pass of managerSQL, called directly instead of waiting for the loop, sends each of
        // these queues to the service.
        roda(inicia(EngineManager.class), "managerSQL");

        assertEquals("1", servico.busca("frete", "cod", "101").get("visualizacoes"));
        // The server's interested and discarded lists each gain the entry ",2".
        assertEquals(",2", servico.busca("frete", "cod", "102").get("interessados"));
        assertEquals(",2", servico.busca("frete", "cod", "103").get("descartados"));
        // The queued busy state went out as a check-out.
        assertNull(servico.busca("veiculo", "placa", "XYZ-9876").get("codigoCheckin"));
        // The interest queue in the database is empty after the pass.
        assertEquals(Arrays.asList(), App.manager().getDB().getTodasNotificacoesInteresseFrete());
    }

    /** The app's package on top, or another app's when the user is elsewhere. */
    private static void noTopo(ComponentName atividade) {
        // Robolectric's ActivityManager shadow then reports this single task, so any check for the
        // top activity sees the given component.
        ActivityManager.RunningTaskInfo tarefa = new ActivityManager.RunningTaskInfo();
        tarefa.topActivity = atividade;
        List<ActivityManager.RunningTaskInfo> tarefas = new ArrayList<ActivityManager.RunningTaskInfo>();
        tarefas.add(tarefa);
        shadowOf((ActivityManager) App.application().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tarefas);
    }

    /** One round of the match, as the service's loop runs it at 07:20; the code of the freight it posts. */
    private static int rodadaDoMatch(NotificaFreteMatch match) throws Exception {
        // Ids already posted are noted first, so the round's new notification can be picked out
        // afterwards.
        List<Integer> antes = new ArrayList<Integer>();
        for (StatusBarNotification n : notificacoes().getActiveNotifications()) {
            antes.add(n.getId());
        }
        roda(match, "LancaNotificacaoMatch");
        // The test connects the private mGoogleApiClient itself and then lets 3 seconds of the
        // app's time pass before looking for the new notification.
        Field cliente = NotificaFreteMatch.class.getDeclaredField("mGoogleApiClient");
        cliente.setAccessible(true);
        ((GoogleApiClient) cliente.get(match)).connect();
        App.espera(Duration.ofSeconds(3));
        for (StatusBarNotification n : notificacoes().getActiveNotifications()) {
            if (!antes.contains(n.getId())) {
                return n.getId();
            }
        }
        // -1 means the round posted nothing new.
        return -1;
    }

    @Test
    public void notificacaoDoMelhorFreteComSimENao() throws Exception {
        mariaGuardadaComFretes();
        // Fine-location permission plus a fresh GPS fix at Curitiba give the service a device
        // position to read.
        shadowOf(App.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location curitiba = new Location(LocationManager.GPS_PROVIDER);
        curitiba.setLatitude(-25.43);
        curitiba.setLongitude(-49.27);
        curitiba.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) App.application().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(curitiba);
        noTopo(new ComponentName(App.application(), AlrolorActivity.class));
        // Any notification AvisosService posts here is already on the list rodadaDoMatch takes
        // before the round, so it cannot be mistaken for the match.
        inicia(AvisosService.class).showNotification();

        NotificaFreteMatch match = inicia(NotificaFreteMatch.class);
        // Freight 106, rated 25 from Curitiba in the first test, is the best match; the freight
        // code is also the notification id.
        assertEquals(106, rodadaDoMatch(match));
        Notification notificacao = shadowOf(notificacoes()).getNotification(106);
        // Passing the text as the assertion message shows the actual text when the prefix differs.
        assertTrue(texto(notificacao), texto(notificacao).startsWith("Temos um frete para voce! | Achamos um frete para voce!\nDe Curitiba/PR para Porto Alegre/RS."));
        // Yes comes first and No second; the steps below fire them by index.
        assertEquals("Sim", notificacao.actions[0].title);
        assertEquals("Não", notificacao.actions[1].title);

        // The next match comes while the first is still posted, the driver is now in Blumenau
        // and the user is in another app, so the system lists none of this app's tasks.
        Location blumenau = new Location(LocationManager.GPS_PROVIDER);
        blumenau.setLatitude(-26.919);
        blumenau.setLongitude(-49.066);
        blumenau.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) App.application().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(blumenau);
        // With no tasks listed, none of this app's activities is on top.
        shadowOf((ActivityManager) App.application().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(new ArrayList<ActivityManager.RunningTaskInfo>());
        // The code is not fixed here: whichever freight ranks best from Blumenau is read back as
        // segundo.
        int segundo = rodadaDoMatch(match);
        Notification outra = shadowOf(notificacoes()).getNotification(segundo);
        // Each round reads the position again: next, the freight from Joinville is the best.
        assertEquals(113, rodadaDoMatch(match));
        // The destination is read from the database, so the text check holds for whichever freight
        // came second.
        String destino = App.manager().getDB().getFreteByCodFrete(segundo).getDestino();
        assertTrue(texto(outra), texto(outra).contains(" para " + destino + "."));

        // Fires the "Não" action; 500 ms of app time lets its handler reach the service.
        outra.actions[1].actionIntent.send();
        App.aguarda(500);
        assertEquals(",2", servico.busca("frete", "cod", String.valueOf(segundo)).get("descartados"));
        // A refusal stores -1 as the freight's action and cancels only that notification; freight
        // 106's stays posted.
        assertEquals(-1, App.manager().getDB().getFreteByCodFrete(segundo).getAcao());
        assertNull(shadowOf(notificacoes()).getNotification(segundo));
        assertNotNull(shadowOf(notificacoes()).getNotification(106));

        // "Sim" on the same notification then marks interest on the server for that freight only,
        // and a toast confirms it.
        outra.actions[0].actionIntent.send();
        App.aguarda(500);
        assertEquals(",2", servico.busca("frete", "cod", String.valueOf(segundo)).get("interessados"));
        assertEquals(null, servico.busca("frete", "cod", "106").get("interessados"));
        assertEquals("Notificação enviada para o responsavel do frete", ShadowToast.getTextOfLatestToast());

        // Its body opens the app, which logs in from the stored user and opens that freight.
        App.abre(shadowOf(outra.contentIntent).getSavedIntent());
        App.aguarda(500);
        // One screen is passed over on the way to the detail screen.
        App.proxima();
        Activity detalhe = App.proxima();
        assertEquals(DetalheFreteActivity.class, detalhe.getClass());
        assertEquals(destino, ((TextView) detalhe.findViewById(R.id.txtCidadeDestino)).getText().toString());

        // The first one's body, tapped while the app was on top, opens its own freight.
        Activity tela = App.abre(shadowOf(notificacao.contentIntent).getSavedIntent());
        assertEquals(DetalheFreteActivity.class, tela.getClass());
        assertEquals("Porto Alegre/RS", ((TextView) tela.findViewById(R.id.txtCidadeDestino)).getText().toString());
    }

    @Test
    public void notificacaoDiariaUmaVezComOsFretesPerto() throws Exception {
        mariaGuardadaComFretes();
        // The device's clock reads 12:10:30 now.
        TimeZone fuso = relogio(12, 10, 30);
        try {
            // The home starts the service each time it opens.
            NotificaDiario diario = inicia(NotificaDiario.class);
            // A second start with id 2 in the same day must not post again; exactly one
            // notification is expected.
            diario.onStartCommand(new Intent(App.application(), NotificaDiario.class), 0, 2);
            // 1.5 s of app time lets the worker run while the shifted clock is still in place.
            App.aguarda(1500);
        } finally {
            TimeZone.setDefault(fuso);
        }
        List<Notification> todas = shadowOf(notificacoes()).getAllNotifications();
        assertEquals(1, todas.size());
        // "Nearby" means rated 2 or more, and the count in the text is compared with the database
        // instead of being fixed.
        int perto = App.manager().getDB().getTodosFretesByClassificacaoMinima(2).size();
        // The city named is Curitiba, the carrier's check-in city.
        assertEquals("Temos fretes para voce! | Encontramos " + perto + " ofertas em um\nraio de 200km de Curitiba.", texto(todas.get(0)));
    }

    @Test
    public void avisosViramNotificacoesEAHomeIniciaOServico() throws Exception {
        mariaGuardadaComFretes();
        // A second login, plate ABC-1234, is stored after the first carrier.
        App.manager().getDB().setUsuario(LoginDAL.getLoginSite("ABC-1234", Util.md5("1234")).getJson(), "ABC-1234", Util.md5("1234"));
        // Started twice in the day: one worker polls and posts each notice once.
        int antes = lacos(AvisosService.class);
        TimeZone fuso = relogio(10, 0, 0);
        try {
            AvisosService avisos = inicia(AvisosService.class);
            avisos.onStartCommand(new Intent(App.application(), AvisosService.class), 0, 2);
            App.aguarda(1000);
        } finally {
            TimeZone.setDefault(fuso);
        }
        // Two starts add one loop thread, not two.
        assertEquals(antes + 1, lacos(AvisosService.class));
        List<String> textos = new ArrayList<String>();
        for (Notification n : shadowOf(notificacoes()).getAllNotifications()) {
            textos.add(texto(n));
        }
        // Two notices in all, one asking to update the vehicle's data.
        assertEquals(2, textos.size());
        assertTrue(textos.toString(), textos.contains("Alrolor | Atualize os dados do seu veículo."));

        // Opening the home activity must start AvisosService again; getNextStartedService drains
        // the started services in order.
        App.abre(new Intent(App.application(), AlrolorActivity.class));
        List<String> iniciados = new ArrayList<String>();
        for (Intent i; (i = shadowOf(App.application()).getNextStartedService()) != null; ) {
            iniciados.add(i.getComponent().getClassName());
        }
        assertTrue(iniciados.toString(), iniciados.contains(AvisosService.class.getName()));
    }

    @Test
    public void trabalhadoresDormemForaDeHoraETerminamComOServico() throws Exception {
        mariaGuardadaComFretes();
        // At 02:00 the engine's worker is expected to be sleeping, seen as TIMED_WAITING after 300
        // ms.
        TimeZone fuso = relogio(2, 0, 0);
        try {
            Thread engine = trabalhador(inicia(EngineManager.class), "thread");
            App.aguarda(300);
            assertEquals(Thread.State.TIMED_WAITING, engine.getState());
        } finally {
            TimeZone.setDefault(fuso);
        }
        NotificaFreteMatch match = inicia(NotificaFreteMatch.class);
        Thread laco = trabalhador(match, "thread");
        // onDestroy must end the match worker; join waits up to 2 s for it.
        match.onDestroy();
        laco.join(2000);
        assertTrue(!laco.isAlive());
    }

    @Test
    public void bootIniciaOsServicosDoMotoristaGuardado() throws Exception {
        // With no stored user, boot starts no service.
        new BootReceiver().onReceive(App.application(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(App.application()).getNextStartedService());

        mariaGuardadaComFretes();
        new BootReceiver().onReceive(App.application(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<String> iniciados = new ArrayList<String>();
        for (Intent i; (i = shadowOf(App.application()).getNextStartedService()) != null; ) {
            iniciados.add(i.getComponent().getShortClassName());
        }
        // With a stored carrier, boot starts exactly these three services, in this order.
        assertEquals(Arrays.asList(NotificaFreteMatch.class.getName(), EngineManager.class.getName(), NotificaDiario.class.getName()), iniciados);
    }
}
