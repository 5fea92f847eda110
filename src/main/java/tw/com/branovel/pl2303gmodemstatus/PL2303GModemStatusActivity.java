/*
 * Lets the user open a PL2303G USB serial adapter, drive its DTR and RTS output lines from two
 * radio groups, and read back the CTS, DCD, DSR and RI input lines, each shown as an on or off
 * image. onCreate wires the buttons and radio groups, sets all four indicators to off, and creates
 * the driver, setting the driver field to null when the USB host API is unsupported. onResume
 * enumerates devices when not connected, and openUsbSerial rebuilds a null driver and initializes
 * it at 115200 baud. The DTR and RTS handlers and the status read return early while the driver is
 * null, and onDestroy ends the driver and clears it.
 */
package tw.com.branovel.pl2303gmodemstatus;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import tw.com.meldaren.driver.pl2303g.PL2303GDriver;

public class PL2303GModemStatusActivity extends Activity {

	/**
	 * Copied from the build flag; when it is false every guarded Log.d call is skipped, but the
	 * failure message in PL2303G_GetModemStatus still logs because it is not guarded.
	 */
	private static final boolean SHOW_DEBUG = BuildConfig.DEBUG;
	String TAG = "PL2303G_APLog";	
	private Button mbOpen=null,mbGetModemStatus=null;
	private RadioGroup mRadioGroup_DTR=null,mRadioGroup_RTS=null;
	private RadioButton mRadioBtn_DTR_On=null,mRadioBtn_DTR_Off=null,mRadioBtn_RTS_On=null,mRadioBtn_RTS_Off=null;
    private ImageView mImageDSR_OnOff=null,mImageRI_OnOff=null,mImageDCD_OnOff=null,mImageCTS_OnOff=null;
    private ScrollView mSvText;
    /**
     * Applied with COMPLEX_UNIT_PT in onCreate, so 12 means 12 points rather than scaled pixels.
     */
    private int mTextFontSize = 12;
    private StringBuilder msbStrContent = new StringBuilder();
    private TextView mTvResponse;
    /**
     * Passed to the driver constructor; both places that build a driver use this same action
     * string.
     */
    private static final String ACTION_USB_PERMISSION = "tw.com.meldaren.pl2303gmodemstatus.USB_PERMISSION";
	
    /**
     * Null when the USB host API is unsupported or after onDestroy; each method that uses it
     * checks for null first.
     */
    PL2303GDriver mSerial;
    /**
     * Only a starting value: openUsbSerial overwrites it with B115200 before calling
     * InitByBaudRate.
     */
    private PL2303GDriver.BaudRate mBaudrate = PL2303GDriver.BaudRate.B9600;

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		if(SHOW_DEBUG){Log.d(TAG, "Enter onCreate");}		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pl2303_hxdmodem_status);
		mbOpen=findViewById(R.id.btnOpen);
		mbOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUsbSerial();	
							
			}
		});
		
		mbGetModemStatus=findViewById(R.id.btnGetModemStatus);
		mbGetModemStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PL2303G_GetModemStatus();	
							
			}
		});
		
		mRadioBtn_DTR_On =findViewById(R.id.radioDTR_ON);
		mRadioBtn_DTR_Off =findViewById(R.id.radioDTR_Off);
		mRadioGroup_DTR =findViewById(R.id.radioGroupDTR);
		mRadioGroup_DTR.setOnCheckedChangeListener(new OnCheckedChangeListener(){
		
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				PL2303HXD_DTR_SignalChange(group,checkedId);
			}
        });
		
		mRadioBtn_RTS_On =findViewById(R.id.radioRTS_ON);
		mRadioBtn_RTS_Off =findViewById(R.id.radioRTS_Off);
		mRadioGroup_RTS =findViewById(R.id.radioGroupRTS);
		mRadioGroup_RTS.setOnCheckedChangeListener(new OnCheckedChangeListener(){
		
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				PL2303HXD_RTS_SignalChange(group,checkedId);
			}
        });
		
		mImageDSR_OnOff =findViewById(R.id.imageDSR);
		// All four indicators start off and change only after a successful PL2303G_GetModemStatus
		// call.
		mImageDSR_OnOff.setImageResource(R.drawable.ic_off1);
		mImageRI_OnOff =findViewById(R.id.imageRI);
		mImageRI_OnOff.setImageResource(R.drawable.ic_off1);
		mImageDCD_OnOff =findViewById(R.id.imageDCD);
		mImageDCD_OnOff.setImageResource(R.drawable.ic_off1);
		mImageCTS_OnOff =findViewById(R.id.imageCTS);
		mImageCTS_OnOff.setImageResource(R.drawable.ic_off1);	
        
		mSvText = findViewById(R.id.svText);
		msbStrContent.setLength(0);
        mSvText.fullScroll(View.FOCUS_DOWN);
         
        mTvResponse = findViewById(R.id.mTvResponse);
        mTvResponse.setTextSize(TypedValue.COMPLEX_UNIT_PT , mTextFontSize);
        mTvResponse.setText("");
        
		// On a device without USB host support the driver is dropped here, so onResume skips
		// enumeration; the Open button can still build a new instance later through openUsbSerial.
		mSerial = new PL2303GDriver((UsbManager) getSystemService(Context.USB_SERVICE), this, ACTION_USB_PERMISSION);
		 if( !mSerial.PL2303USBFeatureSupported()){
			 Toast.makeText(this, "No Support USB host API", Toast.LENGTH_SHORT).show();
			 mTvResponse.setText("No Support USB host API");
			 if(SHOW_DEBUG){ Log.d(TAG, "No Support USB host API");}
			 mSerial=null;
		 }
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pl2303_hxdmodem_status, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	@Override
    protected void onStop() {
    	if(SHOW_DEBUG){Log.d(TAG, "Enter onStop");}
       
        super.onStop();
        if(SHOW_DEBUG){Log.d(TAG, "Leave onStop");}
    }

    @Override
    protected void onDestroy() {
    	if(SHOW_DEBUG){Log.d(TAG, "Enter onDestroy");}
        // Ending the driver and nulling the field makes any later handler calls return early
        // instead of touching a released device.
        if(mSerial!=null){
        	mSerial.end();
        	mSerial=null;
        }
        super.onDestroy();
        if(SHOW_DEBUG){Log.d(TAG, "Leave onDestroy");}
    }
	
     @Override
    public void onStart() {
    	if(SHOW_DEBUG){Log.d(TAG, "Enter onStart");}
    	super.onStart();
    	if(SHOW_DEBUG){Log.d(TAG, "Leave onStart");}
    }

    @Override
    public void onResume() {
        if(SHOW_DEBUG){Log.d(TAG, "Enter onResume");}
        super.onResume();
        // The intent action is only logged and does not change what onResume does.
        String action = getIntent().getAction();
        if(SHOW_DEBUG){Log.d(TAG, "onResume:"+action);}
        // mSerial is null when the USB host API is not supported
        if(mSerial==null){return;}
        // Enumeration runs only when no device is connected; if it fails, the method returns
        // before the "attached" toast, so that toast appears only after an existing connection or
        // a successful enumerate.
        if(!mSerial.isConnected()){
        	if(SHOW_DEBUG){Log.d(TAG, "New instance : " + mSerial);}
 		    if( !mSerial.enumerate()){
 		    	Toast.makeText(this, "no more devices found", Toast.LENGTH_SHORT).show();
 		    	return;
 		    }
 		    else{
 		    	 if(SHOW_DEBUG){Log.d(TAG, "onResume:enumerate succeeded!");}
 		        }
 		    
		}
        Toast.makeText(this, "attached", Toast.LENGTH_SHORT).show();
        mTvResponse.setText("");
        if(SHOW_DEBUG){Log.d(TAG, "Leave onResume");}
    }
    
    
    private void openUsbSerial() {
		
		if(SHOW_DEBUG){Log.d(TAG, "Enter  openUsbSerial");}
		// Rebuilds the driver if onCreate dropped it or onDestroy cleared it, and enumerates
		// immediately; a failed enumerate stops here without trying to open.
		if(mSerial==null){	
			if(SHOW_DEBUG){Log.d(TAG, "mSerial is null");}
			mSerial = new PL2303GDriver((UsbManager) getSystemService(Context.USB_SERVICE), this, ACTION_USB_PERMISSION);			
		    if( !mSerial.enumerate()){
		    	Toast.makeText(this, "no more devices found", Toast.LENGTH_SHORT).show();
		    	return;
		    }
		    else{
		    	 if(SHOW_DEBUG){Log.d(TAG, "enumerate succeeded!");}
		        }
		}
		// If still not connected after enumeration, nothing is initialized and only the leaving
		// log runs.
		if(mSerial.isConnected()){	
			if(SHOW_DEBUG){Log.d(TAG, "openUsbSerial : isConnected ");}
			mBaudrate = PL2303GDriver.BaudRate.B115200;			
			// On failure two causes are checked in turn: the permission message shows when
			// permission is missing, and the chip message only when permission is present but the
			// chip is not supported; with permission and a supported chip, no reason is shown.
			if( !mSerial.InitByBaudRate(mBaudrate)){	           
				if(!mSerial.PL2303Device_IsHasPermission()){
		            Toast.makeText(this, "cannot open, maybe no permission", Toast.LENGTH_SHORT).show();
		            msbStrContent.append("cannot open, maybe no permission/n");
		            mTvResponse.setText("cannot open, maybe no permission");
		        } 
				
		        if(mSerial.PL2303Device_IsHasPermission() &&(!mSerial.PL2303Device_IsSupportChip())){
		            Toast.makeText(this, "cannot open, maybe this chip has no support, please use PL2303G chip.", Toast.LENGTH_SHORT).show();
		            msbStrContent.append("cannot open, maybe this chip has no support, please use PL2303G chip./n");
		            mTvResponse.setText("cannot open, maybe this chip has no support, please use PL2303G chip");
		            
		        } 
			
			}else{
                Toast.makeText(this, "connected", Toast.LENGTH_SHORT).show();
                msbStrContent.append("connected/n");
                mTvResponse.setText("connected");
			}
		}
		if(SHOW_DEBUG){Log.d(TAG, "Leave openUsbSerial");}
		msbStrContent.append("Leave openUsbSerial/n");
		
	}
    
    private void PL2303HXD_DTR_SignalChange(RadioGroup group, int checkedId) { 
        if(SHOW_DEBUG){Log.d(TAG, "Enter  PL2303HXD_DTR_SignalChange");} 
        int res;
        if(mSerial ==null){return;}
        // checkedId is the id of the newly checked button; RadioGroup passes -1 when the selection
        // is cleared, which falls to the default case.
        switch(checkedId){
        case R.id.radioDTR_ON :
        	res = mSerial.setDTR(true);
			// A negative result means setDTR failed; returning here leaves the response text
			// unchanged even though the radio button already shows the new choice.
			if(res < 0) {
				if(SHOW_DEBUG){Log.d(TAG, "Fail to setDTR");}	
				return ;
			}
			if(SHOW_DEBUG){Log.d(TAG, "DTR ON");}	
		    mTvResponse.setText(mRadioBtn_DTR_On.getText());
			break;
        case R.id.radioDTR_Off :
            res = mSerial.setDTR(false);
        	if(res < 0) {
				if(SHOW_DEBUG){Log.d(TAG, "Fail to setDTR");}	
			    return ;
			}
        	if(SHOW_DEBUG){Log.d(TAG, "DTR Off");}
        	mTvResponse.setText(mRadioBtn_DTR_Off.getText());
			break;
        default:
        	if(SHOW_DEBUG){Log.d(TAG, "no change ");}	
		    break;
        } 
        if(SHOW_DEBUG){Log.d(TAG, "Exit  PL2303HXD_DTR_SignalChange");} 
        
    }
    
    private void PL2303HXD_RTS_SignalChange(RadioGroup group, int checkedId) { 
        if(SHOW_DEBUG){Log.d(TAG, "Enter  PL2303HXD_RTS_SignalChange");} 
        int res;
        if(mSerial ==null){return;}
        // Same pattern as the DTR handler: a negative setRTS result returns without updating the
        // response text, and any other id is logged as no change.
        switch(checkedId){
        case R.id.radioRTS_ON  :
        	res = mSerial.setRTS(true);
			if(res < 0) {
				if(SHOW_DEBUG){Log.d(TAG, "Fail to setRTS");}	
				return ;
			}
			if(SHOW_DEBUG){Log.d(TAG, "RTS ON");}	
        	mTvResponse.setText(mRadioBtn_RTS_On.getText());
		    break;
        case R.id.radioRTS_Off  :
        	res = mSerial.setRTS(false);
			if(res < 0) {
				if(SHOW_DEBUG){Log.d(TAG, "Fail to setRTS");}	
				return ;
			}
        	if(SHOW_DEBUG){Log.d(TAG, "RTS Off");}
        	mTvResponse.setText(mRadioBtn_RTS_Off.getText());
		    break;
        default:
        	if(SHOW_DEBUG){Log.d(TAG, "no change ");}	
		    break;
        } 
        if(SHOW_DEBUG){Log.d(TAG, "Exit  PL2303HXD_RTS_SignalChange");} 
        
    }
    
    private void PL2303G_GetModemStatus() {
    	// This array is replaced by the one the driver returns; index 0 holds the call status and
    	// index 1 the modem status bits.
    	int[] res = new int[2]; //res[0] : status , res[1] : modemstatus
        int Status=0;    
        // Bit masks tested against the modem status byte; for example a status of 0x82 turns CTS
        // (0x80) and DSR (0x02) on and leaves DCD (0x01) and RI (0x08) off.
        int CTS_Status=0x80,DCD_Status=0x01,DSR_Status=0x02,RI_Status=0x08;
        StringBuilder sb=new StringBuilder();
    	
        if (mSerial == null) {
            return;
        }
        
        // Reading status needs an open connection; when disconnected, the method returns quietly
        // and the indicators keep their last state.
        if (!mSerial.isConnected()) {
            return;
        }
        if(SHOW_DEBUG){Log.d(TAG, "Enter  PL2303G_GetModemStatus");}
        
        res = mSerial.PL2303G_GetCommModemStatus(); 
		// A negative status returns before any image is changed, so the indicators keep showing
		// the previous reading.
		if(res[0] < 0){
			Log.d(TAG, "PL2303G_GetCommModemStatus: failed");
			sb.append("PL2303G_GetCommModemStatus: failed"+ "\n"); 
			return;
		}
        Status = res[1];
	    
		if(SHOW_DEBUG){Log.d(TAG, "PL2303G_GetCommModemStatus :"+Status);}
        sb.append("PL2303G_GetCommModemStatus :"+Status+"\n");
        // Each mask is compared for equality after the AND, so a line counts as on only when its
        // bit is set; each of the four checks updates its own image independently.
        if((Status&CTS_Status)== CTS_Status ){
        		if(SHOW_DEBUG){Log.d(TAG, "PL2303G_CTS_ON");}
                sb.append("PL2303G_CTS_ON)"+ "\n");
                mImageCTS_OnOff.setImageDrawable(getResources().getDrawable(R.drawable.ic_on));
             }else {
            	 if(SHOW_DEBUG){Log.d(TAG, "PL2303G_CTS_Off");}
                 sb.append("PL2303G_CTS_Off"+ "\n");
                 mImageCTS_OnOff.setImageDrawable(getResources().getDrawable(R.drawable.ic_off1));
            }
        
        if((Status&DCD_Status)== DCD_Status ){
        		if(SHOW_DEBUG){Log.d(TAG, "PL2303G_DCD_ON");}
                sb.append("PL2303G_DCD_ON" + "\n");
                mImageDCD_OnOff.setImageDrawable(getResources().getDrawable(R.drawable.ic_on));
             }else {
            	if(SHOW_DEBUG){Log.d(TAG, "PL2303G_DCD_Off");}
                sb.append("PL2303G_DCD_Off"+"\n");
                mImageDCD_OnOff.setImageDrawable(getResources().getDrawable(R.drawable.ic_off1));
            }
        
        if((Status&DSR_Status)== DSR_Status ){
        		if(SHOW_DEBUG){Log.d(TAG, "PL2303G_DSR_ON");}
                sb.append("PL2303G_DSR_ON" + "\n");
                mImageDSR_OnOff.setImageDrawable(getResources().getDrawable(R.drawable.ic_on));
             }else {
            	 if(SHOW_DEBUG){Log.d(TAG, "PL2303G_DSR_Off");}
                 sb.append("PL2303G_DSR_Off" + "\n");
                 mImageDSR_OnOff.setImageDrawable(getResources().getDrawable(R.drawable.ic_off1));
            }
        if((Status&RI_Status)== RI_Status ){
        		if(SHOW_DEBUG){Log.d(TAG, "PL2303G_RI_ON");}
                sb.append("PL2303G_RI_ON" +"\n");               
                mImageRI_OnOff.setImageDrawable(getResources().getDrawable(R.drawable.ic_on));
             }else {
            	 if(SHOW_DEBUG){Log.d(TAG, "PL2303G_RI_Off");}
                 sb.append("PL2303G_RI_Off" +"\n");
                 mImageRI_OnOff.setImageDrawable(getResources().getDrawable(R.drawable.ic_off1));
            }
        
        // The response view is replaced with the full report built above, so only the latest
        // reading is shown.
        try {
        	 mTvResponse.setText(sb.toString());
		} catch (Exception e) {
			if(SHOW_DEBUG){Log.d(TAG, "TestModemStauts error:::");}	
			e.printStackTrace();
		}
        if(SHOW_DEBUG){Log.d(TAG, "Leave  PL2303G_GetModemStatus");} 	        
    }
    
}
