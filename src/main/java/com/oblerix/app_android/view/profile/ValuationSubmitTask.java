/*
 * Submits items in order on a worker thread, pausing 200 ms after each, and stops at the first
 * non-zero result. Code 1 goes to the handler only if returnValue stays 0. For example, with three
 * items and -1 on the second, the third is never sent and nothing is posted.
 */
package com.oblerix.app_android.view.profile;

class ValuationSubmitTask implements Runnable {
	final ValuationSubmitClickListener clickListener;

	ValuationSubmitTask(ValuationSubmitClickListener clickListener) {
		super();
		this.clickListener = clickListener;
	}

	// user feedback submit work thread
	public void run() {
		int returnValue = 0;
		try {
			for (int i= 0 ;i<clickListener.fragment.valuations.size() && returnValue == 0;i++){
				returnValue = clickListener.fragment.submitValuation(clickListener.fragment.orderNo,clickListener.fragment.valuations.get(i).goodsId,clickListener.fragment.valuations.get(i).valuation,clickListener.fragment.valuations.get(i).level);
				Thread.sleep(200);
			}
			
			if (returnValue!=0){
				return;
			}
		} catch (Exception e) {
			// the result is reported in finally
		} finally {
			if (returnValue==0){
				clickListener.fragment.handler.sendEmptyMessage(1);
			}
		}

	}
}
