/*
 * Lets the user switch Bluetooth on or off, lists bonded devices and devices found by discovery,
 * pairs with a found device on tap, unpairs a bonded one on long press, and hands a chosen bonded
 * device back to the caller. Two MAC-to-name maps back two RecyclerViews; each adapter holds the
 * same map instance, so handlers edit the map in place and then call notifyDataSetChanged. A
 * receiver registered in init and unregistered in onDestroy applies discovery, bond and
 * adapter-state broadcasts to those maps. Picking a bonded device saves its name and MAC in
 * DataSourceConfig and finishes with RESULT_OK and the name under "key".
 */
package com.galvevex.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.LoadingDialog;
import com.garrobex.config.DataSourceConfig;
import com.garrobex.io.BluetoothUtils;

import java.util.Set;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.layout_activity_data_source_bluetooth)
public class DataSourceBluetoothActivity extends BaseActivity {
	@ViewInject(R.id.idBluetoothOpen)
	ToggleButton bluetoothOpenToggle;
	@ViewInject(R.id.idLlBluetoothContent)
	LinearLayout contentLayout;
	
	@ViewInject(R.id.idLlPairedBluetoothList)
	LinearLayout pairedLayout;
	@ViewInject(R.id.idLvPairedBluetoothList)
	RecyclerView pairedList;
	
	@ViewInject(R.id.idLvAvailableBluetoothList)
	RecyclerView availableList;
	
	@ViewInject(R.id.idBtnScaner)
	Button scanButton;
	@ViewInject(R.id.idProgressBarSearch)
	ProgressBar searchProgressBar;
	
	/**
	 * Set once in init from the default adapter; every handler below uses it for discovery,
	 * bonding and device lookup.
	 */
	private BluetoothAdapter bluetoothAdapter = null;
	/**
	 * MAC address to display name for bonded devices. After init this instance is shared with
	 * pairedAdapter, so it is cleared and refilled, never reassigned.
	 */
	private androidx.collection.ArrayMap<String, String> pairedDevices = null;
	/**
	 * MAC address to name for unbonded devices reported by the current discovery; shared with
	 * availableAdapter.
	 */
	private androidx.collection.ArrayMap<String, String> availableDevices = null;
	private BluetoothDeviceAdapter pairedAdapter = null;
	private BluetoothDeviceAdapter availableAdapter = null;
	/**
	 * Non-null only while a pairing started from onAvailableItemClick waits for its bond
	 * broadcast. The receiver dismisses and nulls it, and uses its presence to decide whether a
	 * BOND_NONE means a failed pairing.
	 */
	private LoadingDialog pairingDialog = null;
	
	
	/**
	 * Tap selects a bonded device; long press removes its bond.
	 */
	private ItemClickListener pairedClickListener = new ItemClickListener() {
		
		@Override
		public void onItemClick(View view, int position) {
			onPairedItemClick(view, position);
		}

		@Override
		public void onItemLongClick(View view, int position) {
			onPairedItemLongClick(view, position);
		}
	};
	
	/**
	 * Tap starts pairing; long press on a found device does nothing.
	 */
	private ItemClickListener availableClickListener = new ItemClickListener() {
		
		@Override
		public void onItemClick(View view, int position) {
			
			onAvailableItemClick(view, position);
		}

		@Override
		public void onItemLongClick(View view, int position) {
		}
	};
	
	// Receives discovery, bonding and adapter state broadcasts.
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	        	// Discovery has found a device. Get the BluetoothDevice
	            // object and its info from the Intent.
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            String deviceName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
	            // Bonded devices are skipped because they belong to the paired list.
	            if(device.getBondState() != BluetoothDevice.BOND_BONDED){
	            	
	            	// A nameless report stores the placeholder text, replacing any name seen
	            	// earlier for that address.
	            	if(device.getName() == null){
		            	availableDevices.put(device.getAddress(), unknownDeviceName);
		            }
		            else{
		            	// put returns the previous name. If that name was real and longer, it is
		            	// put back, so a later shorter report cannot shorten it. Example: "ABCDEF"
		            	// is stored first, then "ABC" is reported; 6 > 3, so "ABCDEF" stays.
		            	String name = availableDevices.put(device.getAddress(), device.getName());

		            	if (name != null && !name.equals(unknownDeviceName) && name.length() > device.getName().length()) {
		            		availableDevices.put(device.getAddress(), name);
						}
		            }
		            
		            LogUtil.d("搜索到设备：" + deviceName + "    BT Address=" + device.getAddress() + "  Name=" + availableDevices.get(device.getAddress()));
		            if(availableAdapter != null)
		            	availableAdapter.notifyDataSetChanged();
	            }
	        }
	        else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
	            // Discovery has ended, so the controls disabled in onBtnSearchClick are restored.
	            // This also runs after cancelDiscovery.
	            scanButton.setText(searchText);
	            scanButton.setEnabled(true);
	            bluetoothOpenToggle.setEnabled(true);
	            searchProgressBar.setVisibility(View.INVISIBLE);
	        }
	        else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
	        	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	        	int bond = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
	        	// A successful bond moves the device from the found list to the paired list, using
	        	// the placeholder name when the device has none.
	        	if (bond == BluetoothDevice.BOND_BONDED) {
	        		String address = device.getAddress();
					String name = unknownDeviceName;
					if (device.getName() != null) {
						name = device.getName();
					}
					pairedDevices.put(address, name);
					if (!pairedDevices.isEmpty()) //判断配对列表是否为空
						pairedLayout.setVisibility(View.VISIBLE);
					
					pairedAdapter.notifyDataSetChanged();
					
					availableDevices.remove(address);
					availableAdapter.notifyDataSetChanged();
					if (pairingDialog != null) {
						pairingDialog.dismiss();
						pairingDialog = null;
					}
					Toast.makeText(getApplicationContext(), R.string.data_source_data_bluetooth_pairred_successful, Toast.LENGTH_SHORT).show();
				}
	        	else if (bond == BluetoothDevice.BOND_NONE) {
					if (pairingDialog != null) {
						pairingDialog.dismiss();
						pairingDialog = null;
						
						Toast.makeText(getApplicationContext(), R.string.data_source_data_bluetooth_pairred_failed, Toast.LENGTH_SHORT).show();
					}
				}
	        }
	        //开启蓝牙广播
	        else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
	        	// Only STATE_ON is handled. Turning off changes no lists here; the toggle handler
	        	// hides the content.
	        	final int bluetoothstate = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                switch (bluetoothstate) {
                    case BluetoothAdapter.STATE_ON:
                    	bluetoothOpenToggle.setChecked(true);
                		contentLayout.setVisibility(View.VISIBLE);

						pairedDevices.clear();
						// Copies into the existing map instead of assigning the new one, so
						// pairedAdapter keeps seeing the data.
						androidx.collection.ArrayMap<String, String> temp = loadBondedDevices();
						for (String address : temp.keySet()) {
							String name = temp.get(address);
							pairedDevices.put(address, name);
						}
						if (!pairedDevices.isEmpty()) {
							pairedLayout.setVisibility(View.VISIBLE);
						}
                		
                		// Results from any earlier discovery are dropped when the adapter comes
                		// back on.
                		availableDevices.clear();
                		
                		if (pairedAdapter != null) 
                			pairedAdapter.notifyDataSetChanged();
                		
                		if (availableAdapter != null)
                			availableAdapter.notifyDataSetChanged();

                        break;
                }
	        }
	    }
	};
	
	@Event(type = CompoundButton.OnCheckedChangeListener.class, value = R.id.idBluetoothOpen)
	private void onBtnBluetoothOpenCheckedChanged(CompoundButton view, boolean isChecked) {
		// enable and disable only request the change. The content is shown or hidden at once, but
		// the bonded list is reloaded only when the STATE_ON broadcast arrives.
		if (!isChecked) {
			bluetoothAdapter.disable();
			contentLayout.setVisibility(View.INVISIBLE);
		}
		else {
			bluetoothAdapter.enable();
			contentLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Event(R.id.idBtnScaner)
	private void onBtnSearchClick(View view){
		// Clears old results and restarts any running discovery. Search and the toggle stay
		// disabled until ACTION_DISCOVERY_FINISHED re-enables them.
		availableDevices.clear();
		if (availableAdapter != null)
			availableAdapter.notifyDataSetChanged();
		
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		
		searchProgressBar.setVisibility(View.VISIBLE);
		bluetoothAdapter.startDiscovery();
		
        scanButton.setText(searchingText);
        scanButton.setEnabled(false);
        bluetoothOpenToggle.setEnabled(false);
	}

	@Override
	protected void init() {
		// 动态改变标题
		getSupportActionBar().setTitle(R.string.title_activity_connect_config_bluetooth);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		if (bluetoothAdapter.isEnabled()) {
			bluetoothOpenToggle.setChecked(true);
    		contentLayout.setVisibility(View.VISIBLE);
    		
			// When the adapter is off, an empty map is used; the STATE_ON broadcast fills it
			// later.
			pairedDevices = loadBondedDevices();
		}
		else {
			pairedDevices = new androidx.collection.ArrayMap<>();
		}
		availableDevices = new androidx.collection.ArrayMap<>();

		if (!pairedDevices.isEmpty()) {
			pairedLayout.setVisibility(View.VISIBLE);
		}

		//普通的列表流布局
		LinearLayoutManager layoutManager=new LinearLayoutManager(this);
		layoutManager.setOrientation(OrientationHelper.VERTICAL);
		pairedList.setLayoutManager(layoutManager);
		// The adapter keeps this map reference, which is why later code edits pairedDevices in
		// place.
		pairedAdapter = new BluetoothDeviceAdapter(pairedDevices);
		pairedAdapter.setOnItemClickListener(pairedClickListener);
		
		DividerItemDecoration decor=new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		pairedList.addItemDecoration(decor);
		pairedList.setAdapter(pairedAdapter);

		LinearLayoutManager availableLayoutManager=new LinearLayoutManager(this);
		availableLayoutManager.setOrientation(OrientationHelper.VERTICAL);
		availableAdapter = new BluetoothDeviceAdapter(availableDevices);
		availableAdapter.setOnItemClickListener(availableClickListener);
		availableList.setLayoutManager(availableLayoutManager);

		DividerItemDecoration availableDecor=new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		availableList.addItemDecoration(availableDecor);
		availableList.setAdapter(availableAdapter);
		
		// Register the BroadcastReceiver
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// Covers the four actions handled in the receiver above.
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(receiver, filter); // Don't forget to unregister during onDestroy
	}
	
	String searchText;
	String searchingText;
	String cancelPairingText;
	
	String unknownDeviceName;
	/**
	 * Caches texts used by the receiver and handlers. unknownDeviceName must be set before any
	 * broadcast arrives.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	unknownDeviceName = getString(R.string.data_source_data_bluetooth_unknow_device);
    	searchText = getString(R.string.data_source_data_bluetooth_search);
    	searchingText = getString(R.string.data_source_data_bluetooth_searching);
    	cancelPairingText = getString(R.string.data_source_data_bluetooth_cancle_pairing_successful);
    }
    
	/**
	 * Pairs with the registerReceiver call in init.
	 */
	@Override
    protected void onDestroy() {
        // Unregister broadcast listeners
        unregisterReceiver(receiver);
        
        super.onDestroy();
    }

	/*---------------------------- private method ----------------------------*/

	private boolean onPairedItemClick(View view, int position) {
		// The bond state is checked again because the list can be stale. If the device is no
		// longer bonded, it is dropped from the list, the saved selection is cleared when
		// getBluetooth() ends with its MAC, and the user is asked to pair again. Otherwise it is
		// saved and returned to the caller.
		if (pairedDevices.size() > 0) {
			String mac = pairedDevices.keyAt(position);
			String name = pairedDevices.get(mac);
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
			//设备处于未配对状态
			if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
				pairedDevices.remove(mac);
				if (DataSourceConfig.creatInist().getBluetooth().endsWith(mac))
					DataSourceConfig.creatInist().setBluetooth("", "");
				
				if (!pairedDevices.isEmpty()) //判断配对列表是否为空
					pairedLayout.setVisibility(View.VISIBLE);

				pairedAdapter.notifyDataSetChanged();
				Toast.makeText(this, R.string.data_source_data_bluetooth_please_rematch, Toast.LENGTH_SHORT).show();
	        } 
			//已经配对的设备
			else {
				DataSourceConfig.creatInist().setBluetooth(name, mac);

				Intent data = new Intent();
		        data.putExtra("key", name);
		        setResult(RESULT_OK, data);
		        finish();
			}
		}
		
		// The listener ignores this value.
		return true;
	}
	
	/**
	 * Returns a new map, empty when the adapter is off or nothing is bonded. Names are stored as
	 * reported and may be null; unlike the receiver, no placeholder is used.
	 */
	private androidx.collection.ArrayMap<String, String> loadBondedDevices() {
		androidx.collection.ArrayMap<String, String> pairedDevices01 = new androidx.collection.ArrayMap<>();
		
		// Paired devices
		if (bluetoothAdapter.isEnabled()) {
			Set<BluetoothDevice> paired = bluetoothAdapter.getBondedDevices();

			// If there are paired devices
			if (paired.size() > 0) {
				// Loop through paired devices
				for (BluetoothDevice device : paired) {
					pairedDevices01.put(device.getAddress(), device.getName());
				}
			}
		}
		
		return pairedDevices01;
	}
	
	
	/**
	 * Shows a dialog that cannot be cancelled, stops discovery, then requests a bond through
	 * BluetoothUtils. The result arrives only as ACTION_BOND_STATE_CHANGED, which closes the
	 * dialog. Cancelling discovery also triggers ACTION_DISCOVERY_FINISHED, which restores the
	 * search controls.
	 */
	private boolean onAvailableItemClick(View view, int position) {
		if (bluetoothAdapter != null) {
			pairingDialog =  new LoadingDialog(this, R.style.style_transparent_no_title);
			pairingDialog.setMessage(R.string.data_source_data_bluetooth_pairing);
			pairingDialog.setCancelable(false);
			pairingDialog.setCanceledOnTouchOutside(false);
			pairingDialog.show();

			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
				searchProgressBar.setVisibility(View.INVISIBLE);
			}

			String mac = availableDevices.keyAt(position);
			BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(mac);

			try {
				BluetoothUtils.CreateBond(BluetoothDevice.class, remoteDevice);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Does nothing without an adapter or bonded entries. The list and the saved selection change
	 * only when RemoveBond returns true; an exception is logged and leaves everything unchanged.
	 */
	private boolean onPairedItemLongClick(View view, int position) {
		if(bluetoothAdapter == null || pairedDevices == null || pairedDevices.size() <= 0)
			return true;
		
		// 解除配对
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
			searchProgressBar.setVisibility(View.INVISIBLE);
		}

		String mac = pairedDevices.keyAt(position);
		BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(mac);

		try {
			if (BluetoothUtils.RemoveBond(BluetoothDevice.class, remoteDevice)) {
				pairedDevices.remove(mac);
				if (DataSourceConfig.creatInist().getBluetooth().endsWith(mac))
					DataSourceConfig.creatInist().setBluetooth("", "");

				if (!pairedDevices.isEmpty()) //判断配对列表是否为空
					pairedLayout.setVisibility(View.VISIBLE);

				pairedAdapter.notifyDataSetChanged();
				Toast.makeText(this, cancelPairingText, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/*------------------------------ inner class  ----------------------------*/

	public interface ItemClickListener {
		void onItemClick(View view, int position);
		void onItemLongClick(View view, int position);
	}
	/**
	 * Shows the shared map's entries in its index order through keyAt. Clicks report that same
	 * index back to the activity, which looks up the MAC with keyAt.
	 */
	public class BluetoothDeviceAdapter extends RecyclerView.Adapter<BluetoothDeviceAdapter.DeviceViewHolder> {

		private androidx.collection.ArrayMap<String, String> devices = null;
		private ItemClickListener itemClickListener = null;

		public BluetoothDeviceAdapter(androidx.collection.ArrayMap<String, String> devices) {
			this.devices = devices;
		}

		public void setOnItemClickListener(ItemClickListener listener) {
			this.itemClickListener = listener;
		}

		@Override
		public void onBindViewHolder(DeviceViewHolder holder, int position) {
			String mac = devices.keyAt(position);
			String name = devices.get(mac);

			// Name and MAC go on two lines, e.g. "ABC" over "AA:BB:CC:DD:EE:FF". A null name from
			// loadBondedDevices is shown as the text "null".
			holder.itemText.setText(name + "\r\n" + mac);
		}

		@Override
		public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(DataSourceBluetoothActivity.this);
			View view = inflater.inflate(R.layout.recycleview_item_bluetooth, parent, false);

			DeviceViewHolder holder = new DeviceViewHolder(view);
			return holder;
		}

		@Override
		public int getItemCount() {
			return devices.size();
		}

		class DeviceViewHolder extends RecyclerView.ViewHolder {
			@ViewInject(R.id.idBluetoothItem)
			TextView itemText;

			public DeviceViewHolder(View itemView) {
				super(itemView);
				// xUtils binds itemText and the two @Event click handlers below to this row view.
				x.view().inject(this, itemView);
			}

			@Event(type = View.OnClickListener.class, value = R.id.idBluetoothItem)
			private void OnItemClick(View v) {
				if (itemClickListener != null) {
					int position = getAdapterPosition();
					itemClickListener.onItemClick(v, position);
				}
			}

			@Event(type = View.OnLongClickListener.class, value = R.id.idBluetoothItem)
			private boolean OnLongClick(View v) {
				if (itemClickListener != null) {
					int position = getAdapterPosition();
					itemClickListener.onItemLongClick(v, position);
				}
				// Returning true consumes the long press, so no tap is delivered after it.
				return true;
			}
		}

	}
	
}
