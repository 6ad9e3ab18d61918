/*
 * Drives AdminRemoteService under Robolectric through its binder interface, as a client app would.
 * It checks the effects in the database, the overlay window, the system shadows and an in-memory
 * telephony provider. setUp creates and binds a fresh service and picks up the USB helper and
 * window singleton it built. Each test therefore starts from a new row holding the default manager
 * password and guest token. USB traffic is simulated by calling the helper's listener directly and
 * reading back the bytes the service wrote.
 */
package com.alrilor.cup.admin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Telephony.Carriers;
import android.telephony.TelephonyManager;

import com.alrilor.cup.admin.lib.db.AppDataBase;
import com.alrilor.lib.usbserial.UsbSerialHelper;
import com.android.providers.telephony.TelephonyProvider;

import java.math.BigInteger;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class AdminRemoteServiceTest {

    static final String TOKEN = AppDataBase.DEFAULT_GUEST_TOKEN;
    /**
     * The client description uses single-quoted keys. Registering it stores project P1, version
     * 2.3 and start activity c.Main, which later tests check.
     */
    static final String CLIENT = "{'packageName':'c','startActivityName':'c.Main','projectCode':'P1','versionName':'2.3','appName':'C'}";
    // 02 | index | key cipher | "00000000" under the key cipher | 03 | LRC
    static final byte[] PACKET = new BigInteger("02010123456789ABCDEFFEDCBA987654321070A69B483E522A8203C3", 16).toByteArray();

    AdminRemoteService service;
    IAdminRemoteService binder;
    UsbSerialHelper usb;
    FloatWindow window;

    /**
     * Plays a client app: it records the key string it is handed and returns answer, which stays
     * false unless a test sets it.
     */
    static class Client extends ITMKLoadCallback.Stub {
        boolean answer;
        String tmk;

        public boolean onloadTMK(String tmk) {
            this.tmk = tmk;
            return answer;
        }
    }

    @Before
    public void setUp() {
        // setupService runs onCreate, which creates the database and window singletons, so
        // getInstance is read only after it.
        service = Robolectric.setupService(AdminRemoteService.class);
        binder = IAdminRemoteService.Stub.asInterface(service.onBind(new Intent()));
        usb = service.getUsbSerialHelper();
        window = FloatWindow.getInstance();
        // Registered under the authority telephony, which both the Carriers URI and the
        // preferred-APN URI resolve to.
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
    }

    /**
     * Runs every pending main-looper task first, since FloatWindow applies its text changes as
     * posts.
     */
    String content() {
        shadowOf(getMainLooper()).idle();
        return window.content.getText().toString();
    }

    /**
     * Polls up to 200 times at 10 ms, about two seconds, for a condition reached off the test
     * thread. If the condition still fails, the test fails.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startsBindsAndRegistersTheClient() throws Exception {
        // A client naming only its package gets the version but leaves the stored project number
        // empty; the full description then stores P1.
        assertEquals("1.0", binder.super_GetVersion("{'packageName':'c'}"));
        assertEquals("", AppDataBase.getDataBase().runStatusDao().queryByID(1).projectNumber);
        assertEquals("1.0", binder.super_GetVersion(CLIENT));
        assertEquals("P1", AppDataBase.getDataBase().runStatusDao().queryByID(1).projectNumber);
        assertEquals("c", service.parameterService.appPackageName);
        // Called only to drain the looper so the label posts have run.
        content();
        assertEquals("2.3", window.labelClientAppVer.getText().toString());
        assertEquals("P1", window.labelClientProjectNum.getText().toString());
    }

    @Test
    public void authenticationChecksTheManagerPassword() throws Exception {
        assertEquals(0, binder.authentication(AppDataBase.DEFAULT_MANAGER_PWD));
        assertEquals(-1, binder.authentication("wrong"));
    }

    @Test
    public void parameterCallbacksReachTheParameterService() throws Exception {
        ICParameterCallback icCallback = new ICParameterCallback.Stub() {};
        DeviceParameterCallback deviceCallback = new DeviceParameterCallback.Stub() {};
        binder.registerICParameterCallback(icCallback);
        binder.registerDeviceParameterCallback(deviceCallback);
        assertSame(icCallback, service.parameterService.icParameterCallback);
        assertSame(deviceCallback, service.parameterService.deviceParameterCallback);
    }

    @Test
    public void setSysClockSetsTheClock() throws Exception {
        // One day, 86,400,000 ms, ahead of the shadow clock; the bad token is refused with -1
        // before the good one sets the clock.
        long time = ShadowSystem.currentTimeMillis() + 86_400_000L;
        assertEquals(-1, binder.super_SetSysClock("wrong", time));
        assertEquals(0, binder.super_SetSysClock(TOKEN, time));
        assertEquals(time, ShadowSystem.currentTimeMillis());
    }

    @Test
    public void installApkRunsPm() throws Exception {
        // An existing file path, relative to the working directory, yields 0, and a missing one
        // yields -1.
        assertEquals(0, binder.super_InstallApk(TOKEN, "pom.xml"));
        assertEquals(-1, binder.super_InstallApk(TOKEN, "missing.apk"));
    }

    @Test
    public void startActivityRunsAm() throws Exception {
        assertEquals(0, binder.super_StartActivity(TOKEN, 1, "c", "c.Main"));
    }

    @Test
    public void shutdownAndRebootAskTheSystem() throws Exception {
        assertEquals(-1, binder.super_Shutdown("wrong"));
        assertEquals(0, binder.super_Shutdown(TOKEN));
        assertEquals(Intent.ACTION_REQUEST_SHUTDOWN, shadowOf(service).getNextStartedActivity().getAction());
        assertEquals(-1, binder.super_Reboot("wrong"));
        assertEquals(0, binder.super_Reboot(TOKEN));
        // A count of 1 after both reboot calls shows that the wrong token did not reboot.
        assertEquals(1, shadowOf(service.getSystemService(PowerManager.class)).getTimesRebooted());
    }

    @Test
    public void mobileDataStateIsSetAndRead() throws Exception {
        binder.super_SetMobileDataState(true);
        assertTrue(binder.super_GetMobileDataState());
    }

    @Test
    public void autoConnectHotspotConfiguresTheNetwork() throws Exception {
        WifiManager wifiManager = service.getSystemService(WifiManager.class);
        assertEquals(0, binder.autoConnectHotspot("pos", "pwd"));
        // The configured SSID comes back in the double quotes HotspotManager adds. After
        // setAddNetworkFailure, addNetwork returns -1, so the call reports -1.
        assertEquals("\"pos\"", wifiManager.getConfiguredNetworks().get(0).SSID);
        shadowOf(wifiManager).setAddNetworkFailure();
        assertEquals(-1, binder.autoConnectHotspot("other", "pwd"));
    }

    void addApn(String token, String apn) throws Exception {
        // Every optional field is an empty string, with authtype 1 and type default, which is why
        // each concatenated row ends in 1default.
        binder.super_AddAPN(token, "Uni", apn, "", "", "", "", "", "", "", "", "", "", 1, "default");
    }

    @Test
    public void addApnTakesMccAndMncFromTheSimOperator() throws Exception {
        TelephonyManager telephonyManager = service.getSystemService(TelephonyManager.class);
        // 310260 splits into mcc 310 and mnc 260, with numeric the whole string, so the first row
        // is Uni + 3gnet + 310 + 260 + 310260 + 1 + default.
        shadowOf(telephonyManager).setSimOperator("310260");
        addApn(TOKEN, "3gnet");
        // The wrong token adds no row, so only two rows appear.
        addApn("wrong", "x");
        shadowOf(telephonyManager).setSimOperator("");
        // With no operator, the second row still concatenates to Unicmnet1default, so mcc, mnc and
        // numeric hold empty text. A NULL in any of them would make the whole || expression NULL,
        // and group_concat would skip the row.
        addApn(TOKEN, "cmnet");
        try (Cursor cursor = service.getContentResolver().query(Carriers.CONTENT_URI,
                new String[]{"group_concat(name || apn || mcc || mnc || numeric || authtype || type)"}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("Uni3gnet3102603102601default,Unicmnet1default", cursor.getString(0));
        }
    }

    @Test
    public void setApnMakesItTheCurrentOne() throws Exception {
        assertFalse(binder.super_SetAPN("wrong", "Uni", "3gnet", "", "", "", "", "", "", "", "", "", "", 1, "default"));
        // No id is preferred yet, so the preferred-APN query matches no row and gives null.
        assertNull(binder.super_GetCurrentAPN());
        assertTrue(binder.super_SetAPN(TOKEN, "Uni", "3gnet", "", "", "", "", "", "", "", "", "", "", 1, "default"));
        assertEquals("3gnet", binder.super_GetCurrentAPN());
    }

    @Test
    public void usbPacketLoadsTheMasterKeyIntoTheClient() throws Exception {
        // Registering CLIENT first supplies c.Main, the activity started once the key is loaded.
        binder.super_GetVersion(CLIENT);
        Client client = new Client();
        client.answer = true;
        binder.registerTMKLoadCallback(client);
        // Feeding the packet one byte at a time checks that a packet split across separate reads
        // is still handled.
        for (byte b : PACKET) {
            usb.listener.onDataReceive(new byte[]{b});
        }
        // The client gets the key as uppercase hex. The service writes a short reply over serial,
        // starts the client's activity and shows a success message.
        assertEquals("09905CDC83F247DCB8665605C3C17496", client.tmk);
        assertArrayEquals(new byte[]{2, 0, 0, 3, 1}, usb.written.toByteArray());
        assertEquals("c.Main", shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        assertTrue(content().contains("成功！"));
    }

    @Test
    public void usbPacketFailsWithoutAWillingClientOrAMatchingCheckValue() throws Exception {
        // With no TMK callback registered, the packet is rejected with a not-bound message.
        usb.listener.onDataReceive(PACKET);
        assertTrue(content().contains("未绑定"));

        Client client = new Client();
        // This client answers false, so the check passes but the window reports that the app
        // failed to update the master key.
        binder.registerTMKLoadCallback(client);
        usb.listener.onDataReceive(PACKET);
        assertTrue(content().endsWith("校验成功\n应用更新主密钥失败！\n"));

        // Clearing tmk lets the final assertion show that the client is never called for the
        // damaged packets.
        client.tmk = null;
        byte[] packet = PACKET.clone();
        // Flipping one bit of byte 20 makes the check fail.
        packet[20] ^= 1;
        usb.listener.onDataReceive(packet);
        assertTrue(content().endsWith("校验失败\n"));
        // With the first byte also zeroed, the window shows the receiving message and then a
        // master-key check failure; no failed packet gets a reply.
        packet[0] = 0;
        usb.listener.onDataReceive(packet);
        assertTrue(content().endsWith("正在接收...\n主密钥，校验失败\n"));
        assertNull(client.tmk);
        assertEquals(0, usb.written.size());
    }

    @Test
    public void usbAttachShowsTheWindowAndDetachRemovesItAfterThreeSeconds() throws Exception {
        usb.listener.onUsbConnect();
        // Connecting shows the window with the device-detected and waiting-for-data messages.
        idleUntil(() -> content().equals("检测到USB转串口设备！\n等待母POS下发数据...\n"));

        usb.listener.onUsbDisconnect();
        // Waits for the removal message and for the dismissal task to be scheduled more than two
        // seconds ahead. The window is then still attached after two seconds and gone after the
        // third.
        idleUntil(() -> content().endsWith("移除！\n")
                && shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 2000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(window.getParent());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(window.getParent());
    }
}
