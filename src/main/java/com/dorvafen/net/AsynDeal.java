/*
 * Runs a caller-supplied job off the main thread while a progress dialog is shown, then passes the
 * job's value to an optional callback. onPreExecute creates and shows the dialog, doInBackground
 * keeps runner.run()'s return in the result field, and onPostExecute dismisses the dialog and
 * calls doer.dealDo only when both result and doer are non-null.
 */
package com.dorvafen.net;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvafen.sdk.view.WebProgressDialog;

public class AsynDeal  extends AsyncTask<String, String, String>
{
	
	private WebProgressDialog m_pDialog = null;
	private Context mContext = null;
    private IAsynDealRun runner = null;
    private IAsynDealDo    doer = null;
    private Object         result = null;

	public AsynDeal(Context context,IAsynDealRun runner){
		this.mContext = context;
        this.runner = runner;
	}

	public AsynDeal(Context context,IAsynDealRun runner, IAsynDealDo doer){
		this.mContext = context;
        this.runner = runner;
        this.doer = doer;
	}
	
	@Override
	protected String doInBackground(String... args) {
        // The job's value reaches onPostExecute through the result field; the returned String is
        // always null.
        result = runner.run();        
		return null;
	}

	@Override
	protected void onPostExecute(String s) {
		//dismiss
        if(result == null || doer == null){
            m_pDialog.dismiss();
        }else{
            m_pDialog.dismiss();
            doer.dealDo(this.result);
        }
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		//show dialog
        m_pDialog = WebProgressDialog.createDialog(mContext);
        m_pDialog.show();
	}

	@Override
	protected void onProgressUpdate(String... values) {
	}
	

}
