/*
 * Adds Bluetooth game hosting and joining to the multiplayer activity. Hosting calls
 * ensureBluetoothEnabled and then shows the discoverable dialog, and joining calls it and then
 * shows the device-list dialog. When Bluetooth is off, the system enable screen is launched and
 * onActivityResult continues the same path, chosen by request code. initGame passes the subclass's
 * config and read buffer size to BluetoothService as static settings, releaseResources purges the
 * service instance, and confirmDisableBluetooth offers to switch Bluetooth off and purges the
 * instance on yes, no or cancel.
 */
package com.quavatia.babara.multiplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.quavatia.babara.R;
import com.quavatia.babara.bluetooth.BluetoothService;
import com.quavatia.babara.bluetooth2.BluetoothCreateGameDialog;
import com.quavatia.babara.bluetooth2.BluetoothJoinGameDialog;
import com.quavatia.babara.storage.IdleRunner;

public abstract class BluetoothBaseActivity extends MultiplayerActivity implements
    BluetoothCreateGameDialog.Listener, BluetoothJoinGameDialog.Listener {

  /**
   * Request codes that onActivityResult matches: 1001 continues hosting, 1002 continues joining,
   * and 1003 is handed to the create-game dialog to start discoverability.
   */
  protected final int requestEnableBluetooth = 1001;
  protected final int requestConnectBluetooth = 1002;
  protected final int requestDiscoverable = 1003;

  /**
   * Non-null only while the create-game dialog is open; its dismiss listener clears it, so a
   * discoverable result that arrives after dismissal has nothing to start.
   */
  protected BluetoothCreateGameDialog discoverableDialog = null;

  public BluetoothBaseActivity() {}

  protected void requestEnableBluetoothIfIdle() {
    // The check runs through IdleRunner and is skipped if a task is already running. With
    // Bluetooth already on, the dialog opens at once; otherwise onActivityResult continues.
    if (!IdleRunner.getInstance().isRunning()) {
      IdleRunner.getInstance().run(new Runnable() {

        public void run() {
          if (ensureBluetoothEnabled(requestEnableBluetooth)) {
            showDiscoverableDialog();
          }
        }
      });
    }
  }

  protected void requestConnectBluetoothIfIdle() {
    if (!IdleRunner.getInstance().isRunning()) {
      IdleRunner.getInstance().run(new Runnable() {

        public void run() {
          if (ensureBluetoothEnabled(requestConnectBluetooth)) {
            showDeviceListDialog();
          }
        }
      });
    }
  }

  protected BluetoothCreateGameDialog createDiscoverableDialog() {
    return new BluetoothCreateGameDialog(this, requestDiscoverable, this);
  }

  protected void showDiscoverableDialog() {
    discoverableDialog = createDiscoverableDialog();
    discoverableDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialog) {
        discoverableDialog = null;
      }
    });
    discoverableDialog.show();
  }

  protected BluetoothJoinGameDialog createDeviceListDialog() {
    return new BluetoothJoinGameDialog(this, this);
  }


  protected void showDeviceListDialog() {
    BluetoothJoinGameDialog dialog = createDeviceListDialog();
    dialog.show();
  }

  protected AlertDialog.Builder createBluetoothAlertBuilder() {
    return new AlertDialog.Builder(this);
  }

  protected void confirmDisableBluetooth() {
    // Returns without asking when Bluetooth is already off or another idle task is running; the
    // task also shows nothing if the activity is finishing when it runs.
    if (!BluetoothService.getInstance().isBluetoothEnabled()) {
      return;
    }

    if (IdleRunner.getInstance().isRunning()) {
      return;
    }

    IdleRunner.getInstance().run(new Runnable() {

      public void run() {
        if (isFinishing()) {
          return;
        }

        AlertDialog.Builder builder = createBluetoothAlertBuilder();
        if (builder != null) {
          builder.setTitle(R.string.app_name);
          builder.setMessage(R.string.babaralib_bluetooth_msg_confirm_disable_bluetooth);
          builder.setPositiveButton(R.string.babaralib_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();

              BluetoothService.getInstance().disable();
              BluetoothService.purgeInstance();
            }
          });
          builder.setNegativeButton(R.string.babaralib_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();

              BluetoothService.purgeInstance();
            }
          });

          builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
              dialog.dismiss();

              BluetoothService.purgeInstance();
            }
          });

          builder.show();
        }
      }
    });
  }

  protected boolean ensureBluetoothEnabled(int requestCode) {
    BluetoothService bluetoothService = BluetoothService.getInstance();

    // Returns true only when Bluetooth exists and is on. If it exists but is off, the enable
    // screen is started with requestCode and false is returned, so the caller waits for
    // onActivityResult; if it is not available, a toast is shown.
    if (bluetoothService != null && bluetoothService.isBluetoothAvailable()) {
      if (bluetoothService.isBluetoothEnabled()) {
        return true;

      } else {
        bluetoothService.startBluetoothEnableActivity(this, requestCode);
      }

    } else {
      Toast.makeText(this, R.string.babaralib_bluetooth_msg_not_available, Toast.LENGTH_LONG).show();
    }

    return false;
  }

  @Override
  protected void initGame() {
    // Set before BaseActivity.onCreate attaches the rendering view and starts layer loading.
    BluetoothService.setConfig(getBluetoothConfigChars(),
        getBluetoothConfigName());
    BluetoothService.setReadBufferSize(getReadBufferSize());
  }

  @Override
  protected void releaseResources() {
    BluetoothService.purgeInstance();
  }

  protected abstract char[] getBluetoothConfigChars();

  protected abstract String getBluetoothConfigName();

  protected abstract int getReadBufferSize();

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // An enable result continues the action that was waiting, hosting for 1001 and joining for
    // 1002; a refusal only shows a toast.
    switch (requestCode) {
      case requestEnableBluetooth:
        if (resultCode == Activity.RESULT_OK) {
          showDiscoverableDialog();

        } else {
          Toast.makeText(this,
              R.string.babaralib_bluetooth_msg_not_enabled_leaving,
              Toast.LENGTH_SHORT).show();
        }
        break;

      case requestConnectBluetooth:
        if (resultCode == Activity.RESULT_OK) {
          showDeviceListDialog();

        } else {
          Toast.makeText(this,
              R.string.babaralib_bluetooth_msg_not_enabled_leaving,
              Toast.LENGTH_SHORT).show();
        }
        break;

      case requestDiscoverable:
        // resultCode is ignored here; the service's current discoverable state decides, and
        // discoverability starts only if the dialog is still open.
        if (BluetoothService.getInstance().isDiscoverable()) {
          if (discoverableDialog != null) {
            discoverableDialog.startDiscoverable();
          }
        }
        break;
    }
  }
}
