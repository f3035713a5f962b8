/*
 * Runs on a worker thread: it parses the amount, calls createGoods, and posts code 0 on success or
 * -8 after 600 ms on either failure code.
 */
package com.oblerix.app_android.view.profile;

class PriceRequestTask implements Runnable {
	
	final AnticipateFragment fragment;
	PriceRequestTask(AnticipateFragment fragment) {
		this.fragment = fragment;
	}

	 @Override
	 public void run() {
		 // Re-reads the field instead of taking the value checked in onClick.
		 double money = Double.parseDouble(fragment.moneyInput.getText().toString());
		 int result = fragment.createGoods(money);
		        
		 if(result == 0) { 
			 fragment.handler.sendEmptyMessage(0);			
		 }  else if(result == -1) {
			 fragment.handler.sendEmptyMessageDelayed(-8, 600); 				
		 } else {
		   	 fragment.handler.sendEmptyMessageDelayed(-8, 600); 								
		 }
	 }
}
