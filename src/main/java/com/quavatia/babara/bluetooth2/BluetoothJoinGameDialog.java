/*
 * Lets a player pick a paired or newly discovered Bluetooth device and connect to it for a game,
 * reporting the outcome to a Listener. onCreate fills the paired list, and the search button
 * starts discovery, whose broadcasts feed the second list. A row click hands the address to the
 * shared BluetoothService. MessageHandler turns the service's messages into loading-overlay
 * changes, toasts and Listener calls. The parameters map that callers fill with addParameter is
 * passed back through each connect and message-sent callback. stopServiceOnStop, set by
 * dismiss(boolean), decides whether onStop shuts the service down.
 */
package com.quavatia.babara.bluetooth2;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavatia.babara.R;
import com.quavatia.babara.bluetooth.BluetoothDeviceListAdapter;
import com.quavatia.babara.bluetooth.BluetoothService;

import java.util.HashMap;
import java.util.Set;

public class BluetoothJoinGameDialog extends AppCompatDialog implements View.OnClickListener ,
        BluetoothDeviceListAdapter.OnDeviceRemovedListener{
	/**
	 * Callbacks run from MessageHandler; the parameters argument is whatever addParameter stored,
	 * and is null if it was never called.
	 */
	public interface Listener {
		void onBluetoothJoinGameDialogDeviceConnected(BluetoothJoinGameDialog dialog, HashMap<String, Object> parameters);

		void onBluetoothJoinGameDialogMessageReceived(BluetoothJoinGameDialog dialog, byte[] message);
		void onBluetoothJoinGameDialogMessageSent(BluetoothJoinGameDialog dialog, HashMap<String, Object> parameters);
	}
	
	/**
	 * Forwards both actions registered in registerDiscoveryReceiver to handleBroadcast.
	 */
	private class DiscoveryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleBroadcast(context, intent);
		}
	}
	
	/**
	 * Installed on the BluetoothService in onCreate and cleared again by dismiss(boolean) and
	 * onStop. It translates msg.what and msg.arg1 codes into dialog actions.
	 */
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // state changed
				switch (msg.arg1) {
				case 3: // connected
					// The loading overlay is left up here, so row clicks stay blocked after a
					// connection succeeds.
					notifyConnected();
					break;
				}
				break;
				
			case 3: // connection failed or lost
				switch (msg.arg1) {
				case 1: // connection failed
					// Hiding the overlay lets isLoading return false again, so the user can pick
					// another device.
					hideLoading();
					showToast(R.string.babaralib_bluetooth_msg_connection_failed,
							Toast.LENGTH_SHORT);
					break;
				case 2: // connection lost
					hideLoading();
					showToast(R.string.babaralib_bluetooth_msg_device_disconnected,
							Toast.LENGTH_SHORT);
					break;
				}
				break;
				
			case 4: // message read
				if (listener != null) {
					listener.onBluetoothJoinGameDialogMessageReceived(BluetoothJoinGameDialog.this, (byte[])msg.obj);
				}
				break;
				
			case 5: // message written
				if (listener != null) {
					listener.onBluetoothJoinGameDialogMessageSent(BluetoothJoinGameDialog.this, parameters);
				}
				break;
			}
		}
	}
	
	/**
	 * 활성화 context 
	 */
	private Activity activity = null;
	private BluetoothAdapter bluetoothAdapter = null;
	private DiscoveryReceiver discoveryReceiver = null;
	/**
	 * Only pairedDevicesAdapter gets this dialog as its event listener, so the removal callback
	 * only concerns paired rows.
	 */
	private BluetoothDeviceListAdapter pairedDevicesAdapter = null, newDevicesAdapter = null;
    private ListView pairedDeviceList = null, newDeviceList = null;
    private BluetoothService bluetoothService = null;
    /**
     * Read in onStop; it stays true unless dismiss(true) clears it, so a plain dismiss stops the
     * service.
     */
    private boolean stopServiceOnStop = true;
    
    private Button searchButton = null;
    private ProgressBar progressBar = null;
    private TextView otherDevicesTitle = null;
    
    private View loadingLayout = null;
    private ImageView loadingImage = null;
	private AnimationDrawable loadingAnimation = null;
	
	/**
	 * Created lazily by addParameter and handed unchanged to the Listener callbacks.
	 */
	private HashMap<String, Object> parameters = null;
	private Listener listener = null;
	
    private void showToast(int msgId, int duration) {
    	Toast.makeText(activity, msgId, duration).show();
    }
	
    /**
     * Skips devices without an address, because rows are later connected by address; a missing
     * name shows a placeholder label instead.
     */
    private void addPairedDevice(BluetoothDevice device) {
    	if (device == null) return;
    	final String address = device.getAddress();
    	if (address == null || address.length() <= 0) return;
    	
    	String name = device.getName();
    	if (name == null || name.length() == 0) {
    		name = activity.getString(R.string.babaralib_bluetooth_device_list_no_name);
    	}
    	pairedDevicesAdapter.add(name, address, device);
    }
    
	/**
	 * A found device becomes a new row. When discovery ends, an empty list gets a "none found" row
	 * with no address, which onConnectDevice ignores, and the receiver is released.
	 */
	private void handleBroadcast(Context context, Intent intent) {
		final String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			addNewDevice((BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            showScanFinished();
            if (newDevicesAdapter.getCount() == 0) {
            	// Disabling the list and hiding dividers makes the placeholder row look like a
            	// message rather than a device; showScanning undoes both.
            	newDeviceList.setEnabled(false);
            	newDeviceList.setDividerHeight(0);
            	final String noDevices = activity.getText(R.string.babaralib_bluetooth_device_list_none_found).toString();
            	newDevicesAdapter.add(noDevices, null);
            }
            unregisterDiscoveryReceiver();
		}
	}

    /**
     * The placeholder row has no address, so clicking it connects to nothing.
     */
    private void showNoPairedDevices() {
    	pairedDeviceList.setEnabled(false);
    	pairedDeviceList.setDividerHeight(0);
    	final String noDevices = activity.getText(R.string.babaralib_bluetooth_device_list_none_paired).toString();
    	pairedDevicesAdapter.add(noDevices, null, null);
    	pairedDevicesAdapter.addComplete();
    }
    
    /**
     * Unlike addPairedDevice, the BluetoothDevice object itself is not passed to the adapter, only
     * its name and address.
     */
    private void addNewDevice(BluetoothDevice device) {
    	if (device == null) return;
    	final String address = device.getAddress();
    	if (address == null || address.length() <= 0) return;
    	
    	String name = device.getName();
    	if (name == null || name.length() == 0) {
    		name = activity.getString(R.string.babaralib_bluetooth_device_list_no_name);
    	}
    	newDevicesAdapter.add(name, address);
    }
    
    private void showScanning() {
        // Restores the divider and enabled state that a previous "none found" placeholder switched
        // off.
        newDeviceList.setDividerHeight(1);
        newDeviceList.setEnabled(true);
        otherDevicesTitle.setText(R.string.babaralib_bluetooth_device_list_scanning);
        progressBar.setVisibility(View.VISIBLE);
        searchButton.setText(R.string.babaralib_bluetooth_stop);
    }
    
    private void showScanFinished() {
    	otherDevicesTitle.setText(R.string.babaralib_bluetooth_device_list_title_other_devices);
    	progressBar.setVisibility(View.GONE);
    	searchButton.setText(R.string.babaralib_bluetooth_search);
    }
	
	private void registerDiscoveryReceiver() {
		// A receiver still held from a stopped scan goes first.
		unregisterDiscoveryReceiver();
		// Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Register for broadcasts when discovery has finished
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        discoveryReceiver = new DiscoveryReceiver();
        activity.registerReceiver(discoveryReceiver, filter);
	}

	/**
	 * Setting the field to null makes repeated calls harmless, which matters because both the
	 * discovery-finished branch and onStop call this.
	 */
	private void unregisterDiscoveryReceiver() {
        // Unregister broadcast listeners
        if (discoveryReceiver != null) {
        	activity.unregisterReceiver(discoveryReceiver);
        	discoveryReceiver = null;
        }
	}
	
	/**
	 * Clearing first removes earlier results and any placeholder row before new ACTION_FOUND
	 * broadcasts arrive; the receiver is registered before discovery starts so no early result is
	 * missed.
	 */
	private void startScan() {
        newDevicesAdapter.clear();
        registerDiscoveryReceiver();
        showScanning();
        
        // BluetoothAdapt 장치 검색시 매우 부하가 큰 작업이므로, 이미 장치 검색 중이라면 취소하자.
        if (bluetoothAdapter.isDiscovering()) bluetoothAdapter.cancelDiscovery();
        // BluetoothAdapt 장치 찾기를 시작하자.
        bluetoothAdapter.startDiscovery();
	}
	
    /**
     * Doubles as a lock: onClick and onConnectDevice return early while the overlay is visible.
     */
    private boolean isLoading() {
    	return loadingLayout.getVisibility() == View.VISIBLE;
    }
    
    private void showLoading() {
    	loadingLayout.setVisibility(View.VISIBLE);
    	// The animation is the background set in onCreate via setBackgroundResource; it is fetched
    	// here each time.
    	loadingAnimation = (AnimationDrawable)loadingImage.getBackground();
    	loadingAnimation.start();
    }
    
    private void hideLoading() {
    	loadingLayout.setVisibility(View.GONE);
    	if (loadingAnimation != null) loadingAnimation.stop();
    }
    
    protected void notifyConnected() {
    	if (listener != null) {
    		listener.onBluetoothJoinGameDialogDeviceConnected(this, parameters);
    	}
    }
	
    /**
     * Later puts with the same key replace the earlier value.
     */
    public void addParameter(String key, Object object) {
    	if (parameters == null) {
    		parameters = new HashMap<String, Object>();
    	}
    	parameters.put(key, object);
    }
    
	/**
	 * The full-screen translucent theme and disabled outside-touch cancel keep the dialog open
	 * until a button or dismiss call closes it.
	 */
	public BluetoothJoinGameDialog(Activity activity, Listener listener) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.setCanceledOnTouchOutside(false);
		this.listener = listener;
		this.activity = activity;
	}
    
    /**
     * The handler is cleared and the flag set before super.dismiss() because dismissing runs
     * onStop, which reads stopServiceOnStop. With keepConnection true, the service keeps its
     * connection after the dialog closes.
     */
    public void dismiss(boolean keepConnection) {
    	bluetoothService.setHandler(null);
    	stopServiceOnStop = !keepConnection;
    	super.dismiss();
    }

    public Object getParameter(String key) {
    	return (parameters != null) ? parameters.get(key) : null;
    }

	@Override
	public void onBluetoothDeviceListAdapterDeletePairedDevice(int count) {
		if (count <= 0) {
			showNoPairedDevices();
		}
	}

	@Override
	public void onClick(View v) {
		if (isLoading()) return;
    	final int viewId = v.getId();
        if (viewId == R.id.button_close) {
        	if (bluetoothAdapter.isDiscovering()) {
        		bluetoothAdapter.cancelDiscovery();
        	}
            this.dismiss();
        } else if (viewId == R.id.button_search) {
        	// BluetoothAdapt 장치 검색시 매우 부하가 큰 작업이므로, 이미 장치 검색 중이라면 취소하자.
        	if (bluetoothAdapter.isDiscovering()) {
        		// Only the button label is reset here; the list title and spinner are restored
        		// when the discovery-finished broadcast reaches handleBroadcast.
        		bluetoothAdapter.cancelDiscovery();
                searchButton.setText(R.string.babaralib_bluetooth_search);
        	} else {
        		startScan();
        	}
        }
	}

	/**
	 * Discovery is cancelled before connecting, even when the click is then ignored. Rows whose
	 * address is null, such as the placeholders, start no connection.
	 */
	public void onConnectDevice(BluetoothDeviceListAdapter listAdapter, int position) {
		if (isLoading()) return;
		
        bluetoothAdapter.cancelDiscovery();
        
        // 장치 리스트를 클릭하면, 클릭한 장치의 MAC address를 추출해서 접속 시작.
        if (position < listAdapter.getCount()) {
        	final String address = listAdapter.getAddress(position);
        	if (address != null) {
        		showLoading();
				bluetoothService.connect(address);            
        	}
        }
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.babaralib_bluetooth_join_game);
        // Routes volume keys to the music stream while the dialog has focus.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // 현재 실행 중인 블루투스 데이터 교환용 Service 얻기.
        bluetoothService = BluetoothService.getInstance();
        
        // 블루투스를 지원하는 기기에서만 서비스가 동작.
        if (!bluetoothService.isBluetoothAvailable()) {
        	// 블루투스를 지원하지 않으면 사용자에게 안내하고 종료하자.
        	showToast(R.string.babaralib_bluetooth_msg_not_available,
        			Toast.LENGTH_LONG);
            // In both failure branches the views and bluetoothAdapter stay unset, which is why
            // onStop checks bluetoothAdapter for null.
            dismiss();
        } else if (!bluetoothService.isBluetoothEnabled()) {
        	// 블루투스가 비활성화되어 있으면 사용자에게 안내하고 종료하자.
        	showToast(R.string.babaralib_bluetooth_msg_not_enabled_leaving,
        			Toast.LENGTH_SHORT);
            // Here the dismiss is posted to run after onCreate returns, instead of being called
            // inside it.
            new Handler().post(this::dismiss);
        } else {
        	// 블루투스 대기 상태이면, Handler를 setting 한다.
        	if (bluetoothService.getState() == 0) {
        		// For any other state, this dialog installs no handler of its own, so
        		// MessageHandler receives nothing from the service.
        		bluetoothService.setHandler(new MessageHandler());
        	}
	        // 액티비티에 버튼 핸들러 등록.
	        ImageButton closeButton = (ImageButton) findViewById(R.id.button_close);
	        closeButton.setOnClickListener(this);
	        closeButton.setSoundEffectsEnabled(false);
			otherDevicesTitle = (TextView) findViewById(R.id.text_other_list);
	        progressBar = (ProgressBar) findViewById(R.id.spinner_search);
	        
	        loadingLayout = findViewById(R.id.layout_loading);
	        loadingImage = (ImageView)findViewById(R.id.image_loading);
	        loadingImage.setBackgroundResource(R.drawable.babaralib_anim_loading_m);
	        
	        searchButton = (Button)findViewById(R.id.button_search);
	        // Adds synthetic bold to the existing paint flags without clearing the others.
	        searchButton.setPaintFlags(searchButton.getPaintFlags()|Paint.FAKE_BOLD_TEXT_FLAG);
	        searchButton.setOnClickListener(this);
	        searchButton.setSoundEffectsEnabled(false);
	        // 접속 가능한 장치와 이미 접속한 장치의 목록을 보여줄 Adapt 생성.
	        pairedDevicesAdapter = new BluetoothDeviceListAdapter(activity);
	        pairedDevicesAdapter.setEventListener(this);
	        newDevicesAdapter = new BluetoothDeviceListAdapter(activity);
	        
	        pairedDeviceList = (ListView) findViewById(R.id.paired_devices);
	        pairedDeviceList.setAdapter(pairedDevicesAdapter);
	        pairedDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
	                onConnectDevice(pairedDevicesAdapter, position);
	            }
	        });

	        newDeviceList = (ListView) findViewById(R.id.new_devices);
	        newDeviceList.setAdapter(newDevicesAdapter);
	        newDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
	                onConnectDevice(newDevicesAdapter, position);
	            }
	        });
	
	        // 이미 페어링된 장치를 찾기 위한 BluetoothAdapt 얻기.
	        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	
	        // 이미 페어링된 장치들을 array Adapt에 모두 집어넣는다.
	        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
	
	        // If there are paired devices, add each one to the adapter
	        if (pairedDevices.size() > 0) {
	        	pairedDeviceList.setEnabled(true);
	        	pairedDeviceList.setDividerHeight(1);
	            for (BluetoothDevice device : pairedDevices) {
	            	addPairedDevice(device);
	            }
	            // addComplete is called after the last row in both branches, here and in
	            // showNoPairedDevices.
	            pairedDevicesAdapter.addComplete();
	        } else {
	        	showNoPairedDevices();
	        }
        }
    }

    @Override
	protected void onStop() {
        super.onStop();

        // Make sure we're not doing discovery anymore
        if (bluetoothAdapter != null) {
	        bluetoothAdapter.cancelDiscovery();
        }
        unregisterDiscoveryReceiver();
        
        // Skipped after dismiss(true), so a connection made here can outlive the dialog.
        if (stopServiceOnStop && bluetoothService != null) {
        	bluetoothService.setHandler(null);
        	bluetoothService.stop();
        }
    }

    /**
     * Sends a message.
     * @param message  The bytes to send.
     */
    public void sendMessage(byte[] message) {
        if (bluetoothService != null) {
            // Tell the BluetoothService to write the message bytes
            bluetoothService.write(message);
        }
    }
}
