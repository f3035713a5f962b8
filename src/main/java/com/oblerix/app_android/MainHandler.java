/*
 * Turns integer message codes into screen changes inside MainActivity's fragment_container,
 * copying any Bundle values onto the target fragment through setters before the transaction is
 * committed. Forward moves raise the activity's isSwitching lock and queue code 9998, which lowers
 * it after 600 ms; the back codes 60002, 60005, 60006 and 100000 do nothing while the lock is up.
 * Tab screens record their place as a number in fragmentIds and a matching string in fragmentTags
 * and fragmentMap, and 100000 walks back up through those. The anticipate, submit and pay screens
 * of 60001 to 60006 use three boolean flags on the activity instead. A few codes skip fragments
 * and start another activity or show a dialog.
 */
package com.oblerix.app_android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.oblerix.app_android.model.DeviceInfo;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.view.activity.BLShopActivity;
import com.oblerix.app_android.view.activity.LoginActivity;
import com.oblerix.app_android.view.activity.OrderPayResultActivity;
import com.oblerix.app_android.view.profile.AddDeviceSweepFragment;
import com.oblerix.app_android.view.profile.AboutFragment;
import com.oblerix.app_android.view.profile.AnticipateFragment;
import com.oblerix.app_android.view.profile.CzDetailFragment;
import com.oblerix.app_android.view.profile.FeedbackFragment;
import com.oblerix.app_android.view.profile.ManualAddDeviceFragment;
import com.oblerix.app_android.view.profile.ManualDeviceSelectFragment;
import com.oblerix.app_android.view.profile.MessageCenterFragment;
import com.oblerix.app_android.view.profile.MeterDetailFragment;
import com.oblerix.app_android.view.profile.OrderDetailFragment;
import com.oblerix.app_android.view.profile.OrderPayFragment;
import com.oblerix.app_android.view.profile.OrderSubmitFragment;
import com.oblerix.app_android.view.profile.ProfileUserInfoFragment;
import com.oblerix.app_android.view.profile.RechargeFragment;
import com.oblerix.app_android.view.profile.BillPayFragment;
import com.oblerix.app_android.view.profile.RecordDetailFragment;
import com.oblerix.app_android.view.profile.SettingFragment;
import com.oblerix.app_android.view.profile.ValuationFragment;
import com.oblerix.app_android.view.profile.WalletDetailFragment;
import com.oblerix.app_android.view.profile.WalletFragment;

import org.apache.http.message.BasicNameValuePair;

/**
 * Works only through one MainActivity, reading and writing its fields (flags, fragmentMap,
 * fragmentIds, fragmentTags, tabIndex) directly, so any renaming there must be matched here.
 */
class MainHandler extends Handler {
	/**
	 * Set once in the constructor. Every case reaches the fragment manager, the navigation arrays
	 * and the preferences through this reference.
	 */
	final MainActivity activity;

	MainHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Placed first but still taken only for unmatched codes. It returns without changing any
		// state.
		default:
			return;

		// Forward step to the anticipate screen. It writes neither fragmentMap nor fragmentIds, so
		// a later 100000 starts from whatever id the tab held before this screen.
		case 60001:
			// The lock goes up before the transaction and 9998 is queued 600 ms ahead to lower it.
			// Back codes that arrive within that window are dropped.
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);

			// After each of 60001, 60003, 60004, 60005 and 60006, exactly one of the three
			// order-flow flags is true.
			activity.isAnticipateShowing = true;
			activity.isOrderSubmitShowing = false;
			activity.isOrderPayShowing = false;

			AnticipateFragment anticipateFragment = AnticipateFragment.getInstance();
			// getData never returns null. A sender that attached no Bundle gets an empty one, and
			// the lookups below then give null.
			Bundle bundleFromAnticipate = msg.getData();
			{
				// The sender must put a DeviceInfo under currentDeviceinfo. A missing key passes
				// null to setMeter, and a value of another Serializable type throws
				// ClassCastException at the cast.
				anticipateFragment.setMeter((DeviceInfo) bundleFromAnticipate.getSerializable("currentDeviceinfo"));
			}

			FragmentTransaction transactionToAnticipate = activity.getSupportFragmentManager().beginTransaction();
			// Forward moves use the slide_right_in and slide_left_out pair. Back moves use the
			// mirrored slide_left_in and slide_right_out pair.
			transactionToAnticipate.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			// replace removes whatever is in fragment_container. The chained show also makes a
			// reused instance visible again if it was hidden earlier.
			transactionToAnticipate.replace(R.id.fragment_container, anticipateFragment);
			transactionToAnticipate.show(anticipateFragment).commit();
			break;

		// Back step to the anticipate screen. It uses the same flags as 60001 but the reversed
		// animation, reads no bundle and raises no lock of its own.
		case 60005:
			if (activity.isSwitching)
				break;
			activity.isAnticipateShowing = true;
			activity.isOrderSubmitShowing = false;
			activity.isOrderPayShowing = false;

			AnticipateFragment anticipateFragment_back = AnticipateFragment.getInstance();
			FragmentTransaction transactionToAnticipate_back = activity.getSupportFragmentManager().beginTransaction();
			transactionToAnticipate_back.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
			transactionToAnticipate_back.replace(R.id.fragment_container, anticipateFragment_back);
			transactionToAnticipate_back.show(anticipateFragment_back).commit();
			break;

		// Back from the order flow to BillPayFragment. All three order-flow flags are cleared
		// because that screen is outside the anticipate, submit and pay steps.
		case 60002:
			if (activity.isSwitching)
				break;
			activity.isAnticipateShowing = false;
			activity.isOrderSubmitShowing = false;
			activity.isOrderPayShowing = false;

			// Forward code 100020 also shows a BillPayFragment, and only that path stores it in
			// fragmentMap under 16 and moves the tab id. This back step leaves the tab arrays
			// alone.
			BillPayFragment billPayFragment = BillPayFragment.getInstance();
			FragmentTransaction transactionToBillPay = activity.getSupportFragmentManager().beginTransaction();
			transactionToBillPay.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
			transactionToBillPay.replace(R.id.fragment_container, billPayFragment);
			transactionToBillPay.show(billPayFragment).commit();
			break;

		// Forward from the device tab to recharge at id 15. A back step from here computes 15 / 10
		// = 1 and looks up key "1" in fragmentMap.
		case 100012:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);

			RechargeFragment rechargeFragment = RechargeFragment.getInstance();
			Bundle bundleFromRecharge = msg.getData();
			{
				rechargeFragment.setMeter((DeviceInfo) bundleFromRecharge.getSerializable("currentDeviceinfo"));
			}
			// Storing the instance before the transaction lets 100000, run from a child such as
			// 151, find key "15" again.
			activity.fragmentMap.put("15", rechargeFragment);
			FragmentTransaction transactionToRecharge = activity.getSupportFragmentManager().beginTransaction();
			transactionToRecharge.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			// The manager tag, the fragmentMap key and the fragmentTags entry are the same string,
			// so the else branch of 100000 finds the screen by its tag.
			transactionToRecharge.replace(R.id.fragment_container, rechargeFragment, "15");
			transactionToRecharge.show(rechargeFragment).commit();
			// Only the current tab's slot changes. Other tabs keep their own depth in these
			// arrays, which are indexed by tabIndex.
			activity.fragmentTags[activity.tabIndex] = "15";
			activity.fragmentIds[activity.tabIndex] = 15;
			break;

		// Forward to order submission within the anticipate flow. Like 60001 it leaves fragmentIds
		// alone, so these screens are tracked only by the three flags.
		case 60003:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);

			activity.isAnticipateShowing = false;
			activity.isOrderSubmitShowing = true;
			activity.isOrderPayShowing = false;

			OrderSubmitFragment orderSubmitFragment = OrderSubmitFragment.getInstance();
			Bundle bundleFromOrderSubmit = msg.getData();
			{
				// Each setter reads one fixed key, e.g. meterOPT_ID feeds setSellerId and
				// meterKind feeds setSubmitMode. A key the sender leaves out gives null from
				// getString and 0 or 0.0 from getInt and getDouble.
				orderSubmitFragment.setDealNumber(bundleFromOrderSubmit.getString("meterNum"));
				orderSubmitFragment.setWalletName(bundleFromOrderSubmit.getString("meterName"));
				orderSubmitFragment.setRemark(bundleFromOrderSubmit.getString("meterType"));
				orderSubmitFragment.setSellerId(bundleFromOrderSubmit.getInt("meterOPT_ID"));
				orderSubmitFragment.setFee(bundleFromOrderSubmit.getDouble("goodsOldPrice"));
				orderSubmitFragment.setPrice(bundleFromOrderSubmit.getDouble("goodsCurrentPrice"));
				orderSubmitFragment.setGoodsName(bundleFromOrderSubmit.getString("goodsName"));
				orderSubmitFragment.setGoodsId(bundleFromOrderSubmit.getString("goodsID"));
				orderSubmitFragment.setSubmitMode(bundleFromOrderSubmit.getInt("meterKind"));
				orderSubmitFragment.setOrderType(bundleFromOrderSubmit.getInt("orderType"));
				orderSubmitFragment.setGoodsUnit(bundleFromOrderSubmit.getString("goodsImage"));
			}

			FragmentTransaction transactionToOrderSubmit = activity.getSupportFragmentManager().beginTransaction();
			transactionToOrderSubmit.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToOrderSubmit.replace(R.id.fragment_container, orderSubmitFragment);
			transactionToOrderSubmit.show(orderSubmitFragment).commit();
			break;

		// Back step to order submission. No bundle is read, so the fragment keeps whatever setter
		// values it already holds.
		case 60006:
			if (activity.isSwitching)
				break;
			activity.isAnticipateShowing = false;
			activity.isOrderSubmitShowing = true;
			activity.isOrderPayShowing = false;

			OrderSubmitFragment orderSubmitFragment_back = OrderSubmitFragment.getInstance();
			FragmentTransaction fragmentTransaction2OrderSubmit_back = activity.getSupportFragmentManager().beginTransaction();
			fragmentTransaction2OrderSubmit_back.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
			fragmentTransaction2OrderSubmit_back.replace(R.id.fragment_container, orderSubmitFragment_back);
			fragmentTransaction2OrderSubmit_back.show(orderSubmitFragment_back).commit();
			break;

		// Forward to payment, which sets only isOrderPayShowing. Some keys are shared with 60003
		// but feed other setters, e.g. goodsCurrentPrice goes to setFee here and to setPrice
		// there.
		case 60004:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);

			activity.isAnticipateShowing = false;
			activity.isOrderSubmitShowing = false;
			activity.isOrderPayShowing = true;

			OrderPayFragment orderPayFragment = OrderPayFragment.getInstance();
			Bundle bundleFromOrderPay = msg.getData();
			{
				orderPayFragment.setMeterNumber(bundleFromOrderPay.getString("meterNum"));
				orderPayFragment.setPayUrl(bundleFromOrderPay.getString("meterName"));
				orderPayFragment.setMessage(bundleFromOrderPay.getString("meterType"));
				orderPayFragment.setFee(bundleFromOrderPay.getDouble("goodsCurrentPrice"));
				orderPayFragment.setPrefix(bundleFromOrderPay.getString("goodsName"));
				orderPayFragment.setOrderNo(bundleFromOrderPay.getString("orderNum"));
				// The amount is read from orderTolal and the point count from goodsCount. If
				// either is absent, it becomes 0.0 or 0.
				orderPayFragment.setAmount(bundleFromOrderPay.getDouble("orderTolal"));
				orderPayFragment.setPoints(bundleFromOrderPay.getInt("goodsCount"));
				orderPayFragment.setPayMode(bundleFromOrderPay.getInt("meterKind"));
			}

			FragmentTransaction transactionToOrderPay = activity.getSupportFragmentManager().beginTransaction();
			transactionToOrderPay.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToOrderPay.replace(R.id.fragment_container, orderPayFragment);
			transactionToOrderPay.show(orderPayFragment).commit();
			break;

		// Starts BLShopActivity and leaves the fragment stack, the lock and the navigation arrays
		// unchanged.
		case 200001:
			AppUtils.startActivityWithParams(activity, BLShopActivity.class);
			break;

		// Back step for tab-tracked screens. It is driven by the number in fragmentIds, not by the
		// order-flow flags used by 60002, 60005 and 60006.
		case 100000:
			if (activity.isSwitching)
				break;
			// Fragment ids encode the navigation path one digit per level; dividing by 10 gives the parent
			Fragment parentFragment = activity.fragmentMap.get(Integer.toString(activity.fragmentIds[activity.tabIndex] / 10));
			// Example: at 1511 the lookup key is "151", which 100016 stored. At id 1 the key is
			// "0", which no case here stores, so the else branch runs.
			if (parentFragment != null) {
				FragmentTransaction transactionToParent = activity.getSupportFragmentManager().beginTransaction();
				transactionToParent.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
				transactionToParent.replace(R.id.fragment_container, parentFragment);
				transactionToParent.show(parentFragment).commit();
				// The id is divided only after a parent is found, so each press climbs one level:
				// 1611, 161, 16, then 1. Rebuilding the tag from the new id keeps both arrays in
				// step.
				activity.fragmentIds[activity.tabIndex] = activity.fragmentIds[activity.tabIndex] / 10;
				activity.fragmentTags[activity.tabIndex] = Integer.toString(activity.fragmentIds[activity.tabIndex]);
			} else {
				// With no parent found, the current tag's fragment is shown again in place, and
				// the id and tag stay as they were.
				Fragment fragment = activity.fragmentMap.get(activity.fragmentTags[activity.tabIndex]);
				activity.getSupportFragmentManager().beginTransaction().show(fragment).commit();
			}
			break;

		// Forward to device scan at id 11, a child of 1. No bundle is read.
		case 100001:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			AddDeviceSweepFragment addDeviceSweepFragment = AddDeviceSweepFragment.getInstance();
			activity.fragmentMap.put("11", addDeviceSweepFragment);
			FragmentTransaction transactionToAddDeviceSweep = activity.getSupportFragmentManager().beginTransaction();
			transactionToAddDeviceSweep.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToAddDeviceSweep.replace(R.id.fragment_container, addDeviceSweepFragment, "11");
			transactionToAddDeviceSweep.show(addDeviceSweepFragment).commit();
			activity.fragmentTags[activity.tabIndex] = "11";
            activity.fragmentIds[activity.tabIndex] = 11;
			break;

		// Manual device entry preset with the number from meterNum. Id 111 gives 11 as parent, so
		// back returns to the scan screen.
		case 100002:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);

			ManualAddDeviceFragment manualAddDeviceFragment = ManualAddDeviceFragment.getInstance();
			Bundle bundleFromManualAddDevice = msg.getData();
			{
				manualAddDeviceFragment.setDeviceNumber(bundleFromManualAddDevice.getString("meterNum"));
			}
			activity.fragmentMap.put("111", manualAddDeviceFragment);
			FragmentTransaction transactionToManualAddDevice = activity.getSupportFragmentManager().beginTransaction();
			transactionToManualAddDevice.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToManualAddDevice.replace(R.id.fragment_container, manualAddDeviceFragment, "111");
			transactionToManualAddDevice.show(manualAddDeviceFragment).commit();
			activity.fragmentTags[activity.tabIndex] = "111";
            activity.fragmentIds[activity.tabIndex] = 111;
			break;

		// Jumps from any depth straight to the activity's rootDeviceFragment and resets the tab to
		// id 1 and tag "1". Unlike other forward moves it uses the back animation and does not
		// touch fragmentMap.
		case 100003:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			FragmentTransaction transactionToDevice = activity.getSupportFragmentManager().beginTransaction();
			transactionToDevice.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
			transactionToDevice.replace(R.id.fragment_container, activity.rootDeviceFragment, "1");
			transactionToDevice.show(activity.rootDeviceFragment).commit();
			activity.fragmentTags[activity.tabIndex] = "1";
            activity.fragmentIds[activity.tabIndex] = 1;
			break;

		// Profile screens carry a leading 4: ids 41 and 43 to 48, then 431 under 43 and 481 under
		// 48. A back step from 41 looks up key "4".
		case 400001:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			ProfileUserInfoFragment profileUserinfoFragment = ProfileUserInfoFragment.getInstance();
			activity.fragmentMap.put("41", profileUserinfoFragment);
			FragmentTransaction transactionToProfileUserInfo = activity.getSupportFragmentManager().beginTransaction();
			transactionToProfileUserInfo.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToProfileUserInfo.replace(R.id.fragment_container, profileUserinfoFragment, "41");
			transactionToProfileUserInfo.show(profileUserinfoFragment).commit();
			activity.fragmentTags[activity.tabIndex] = "41";
            activity.fragmentIds[activity.tabIndex] = 41;
			break;

		case 400003:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			WalletFragment walletFragment = WalletFragment.getInstance();
			activity.fragmentMap.put("43", walletFragment);
			FragmentTransaction transactionToWallet = activity.getSupportFragmentManager().beginTransaction();
			transactionToWallet.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToWallet.replace(R.id.fragment_container, walletFragment, "43");
			transactionToWallet.show(walletFragment).commit();
			activity.fragmentTags[activity.tabIndex] = "43";
            activity.fragmentIds[activity.tabIndex] = 43;
			break;

		case 400004:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			MessageCenterFragment messageCenterFragment = MessageCenterFragment.getInstance();
			activity.fragmentMap.put("44", messageCenterFragment);
			FragmentTransaction transactionToMessageCenter = activity.getSupportFragmentManager().beginTransaction();
			transactionToMessageCenter.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToMessageCenter.replace(R.id.fragment_container, messageCenterFragment, "44");
			transactionToMessageCenter.show(messageCenterFragment).commit();
			activity.fragmentTags[activity.tabIndex] = "44";
            activity.fragmentIds[activity.tabIndex] = 44;
			break;

		case 400005:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			SettingFragment settingFragment = SettingFragment.getInstance();
			activity.fragmentMap.put("45", settingFragment);
			FragmentTransaction transactionToSetting = activity.getSupportFragmentManager().beginTransaction();
			transactionToSetting.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToSetting.replace(R.id.fragment_container, settingFragment, "45");
			transactionToSetting.show(settingFragment).commit();
			activity.fragmentTags[activity.tabIndex] = "45";
            activity.fragmentIds[activity.tabIndex] = 45;
			break;

		case 400006:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			AboutFragment aboutFragment = AboutFragment.getInstance();
			activity.fragmentMap.put("46", aboutFragment);
			FragmentTransaction transactionToAbout = activity.getSupportFragmentManager().beginTransaction();
			transactionToAbout.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToAbout.replace(R.id.fragment_container, aboutFragment, "46");
			transactionToAbout.show(aboutFragment).commit();
			activity.fragmentTags[activity.tabIndex] = "46";
            activity.fragmentIds[activity.tabIndex] = 46;
			break;

        case 400007:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			FeedbackFragment feedbackFragment = FeedbackFragment.getInstance();
			activity.fragmentMap.put("47", feedbackFragment);
			FragmentTransaction transactionToFeedBack = activity.getSupportFragmentManager().beginTransaction();
			transactionToFeedBack.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToFeedBack.replace(R.id.fragment_container, feedbackFragment, "47");
			transactionToFeedBack.show(feedbackFragment).commit();
			activity.fragmentTags[activity.tabIndex] = "47";
            activity.fragmentIds[activity.tabIndex] = 47;
			break;

        case 400008:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			OrderDetailFragment orderdetailFragment = OrderDetailFragment.getInstance();
			activity.fragmentMap.put("48", orderdetailFragment);
			FragmentTransaction transactionToOrderDetail = activity.getSupportFragmentManager().beginTransaction();
			transactionToOrderDetail.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToOrderDetail.replace(R.id.fragment_container, orderdetailFragment, "48");
			transactionToOrderDetail.show(orderdetailFragment).commit();
			activity.fragmentTags[activity.tabIndex] = "48";
            activity.fragmentIds[activity.tabIndex] = 48;
			break;

        // 431 / 10 = 43, so a back step returns to the WalletFragment that 400003 stored under
        // "43".
        case 400009:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			WalletDetailFragment walletDetailFragment = WalletDetailFragment.getInstance();
			activity.fragmentMap.put("431", walletDetailFragment);
			FragmentTransaction transactionToWalletDetail = activity.getSupportFragmentManager().beginTransaction();
			transactionToWalletDetail.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToWalletDetail.replace(R.id.fragment_container, walletDetailFragment, "431");
			transactionToWalletDetail.show(walletDetailFragment).commit();
			activity.fragmentTags[activity.tabIndex] = "431";
            activity.fragmentIds[activity.tabIndex] = 431;
			break;

        // 481 / 10 = 48, so a back step returns to the OrderDetailFragment that 400008 stored
        // under "48".
        case 400010:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			ValuationFragment valuationFragment = ValuationFragment.getInstance();
			activity.fragmentMap.put("481", valuationFragment);
			FragmentTransaction transactionToValuation = activity.getSupportFragmentManager().beginTransaction();
			transactionToValuation.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToValuation.replace(R.id.fragment_container, valuationFragment, "481");
			transactionToValuation.show(valuationFragment).commit();
			activity.fragmentTags[activity.tabIndex] = "481";
            activity.fragmentIds[activity.tabIndex] = 481;
			break;

		// Fourth level of the device path. 1111 / 10 = 111, so a back step returns to the
		// ManualAddDeviceFragment from 100002.
		case 100019:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			ManualDeviceSelectFragment manualDeviceSelectFragment = ManualDeviceSelectFragment.getInstance();
			activity.fragmentMap.put("1111", manualDeviceSelectFragment);
			FragmentTransaction transactionToManualDeviceSelect = activity.getSupportFragmentManager().beginTransaction();
			transactionToManualDeviceSelect.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToManualDeviceSelect.replace(R.id.fragment_container, manualDeviceSelectFragment, "1111");
			transactionToManualDeviceSelect.show(manualDeviceSelectFragment).commit();
			activity.fragmentTags[activity.tabIndex] = "1111";
            activity.fragmentIds[activity.tabIndex] = 1111;
			break;

		// bill-pay branch of the device tab. Its chain is 16, then submit 161, then pay 1611,
		// which runs parallel to the 15, 151, 1511 chain from 100012.
		case 100020:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			// Message 60002 shows this same instance, so both paths share one BillPayFragment.
			BillPayFragment billPayFragment_dl = BillPayFragment.getInstance();
			Bundle bundleFromRecharge_dl = msg.getData();
			{
				billPayFragment_dl.setMeter((DeviceInfo) bundleFromRecharge_dl.getSerializable("currentDeviceinfo"));
			}
			// Key "16" is the one 100000 looks up when stepping back from 161.
			activity.fragmentMap.put("16", billPayFragment_dl);
			FragmentTransaction transactionToRecharge_dl = activity.getSupportFragmentManager().beginTransaction();
			transactionToRecharge_dl.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToRecharge_dl.replace(R.id.fragment_container, billPayFragment_dl, "16");
			transactionToRecharge_dl.show(billPayFragment_dl).commit();
			activity.fragmentTags[activity.tabIndex] = "16";
            activity.fragmentIds[activity.tabIndex] = 16;
            break;

        // Submission in the bill-pay branch at id 161. It uses the same keys and setters as 60003
        // and 100016 but leaves the three order-flow flags untouched.
        case 100021:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			OrderSubmitFragment orderSubmitFragment_dl = OrderSubmitFragment.getInstance();
			Bundle bundleFromOrderSubmit_dl = msg.getData();
			{
				orderSubmitFragment_dl.setDealNumber(bundleFromOrderSubmit_dl.getString("meterNum"));
				orderSubmitFragment_dl.setWalletName(bundleFromOrderSubmit_dl.getString("meterName"));
				orderSubmitFragment_dl.setRemark(bundleFromOrderSubmit_dl.getString("meterType"));
				orderSubmitFragment_dl.setSellerId(bundleFromOrderSubmit_dl.getInt("meterOPT_ID"));
				orderSubmitFragment_dl.setFee(bundleFromOrderSubmit_dl.getDouble("goodsOldPrice"));
				orderSubmitFragment_dl.setPrice(bundleFromOrderSubmit_dl.getDouble("goodsCurrentPrice"));
				orderSubmitFragment_dl.setGoodsName(bundleFromOrderSubmit_dl.getString("goodsName"));
				orderSubmitFragment_dl.setGoodsId(bundleFromOrderSubmit_dl.getString("goodsID"));
				orderSubmitFragment_dl.setSubmitMode(bundleFromOrderSubmit_dl.getInt("meterKind"));
				orderSubmitFragment_dl.setOrderType(bundleFromOrderSubmit_dl.getInt("orderType"));
				orderSubmitFragment_dl.setGoodsUnit(bundleFromOrderSubmit_dl.getString("goodsImage"));
			}
			activity.fragmentMap.put("161", orderSubmitFragment_dl);
			FragmentTransaction transactionToOrderSubmit_dl = activity.getSupportFragmentManager().beginTransaction();
			transactionToOrderSubmit_dl.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToOrderSubmit_dl.replace(R.id.fragment_container, orderSubmitFragment_dl, "161");
			transactionToOrderSubmit_dl.show(orderSubmitFragment_dl).commit();
			activity.fragmentTags[activity.tabIndex] = "161";
            activity.fragmentIds[activity.tabIndex] = 161;
            break;

        // Payment in the bill-pay branch at id 1611, whose parent 161 comes from 100021. The
        // order-flow flags are not changed here either.
        case 100022:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			OrderPayFragment orderPayFragment_dl = OrderPayFragment.getInstance();
			Bundle bundleFromOrderPay_dl = msg.getData();
			{
				orderPayFragment_dl.setMeterNumber(bundleFromOrderPay_dl.getString("meterNum"));
				orderPayFragment_dl.setPayUrl(bundleFromOrderPay_dl.getString("meterName"));
				orderPayFragment_dl.setMessage(bundleFromOrderPay_dl.getString("meterType"));
				orderPayFragment_dl.setFee(bundleFromOrderPay_dl.getDouble("goodsCurrentPrice"));
				orderPayFragment_dl.setPrefix(bundleFromOrderPay_dl.getString("goodsName"));
				orderPayFragment_dl.setOrderNo(bundleFromOrderPay_dl.getString("orderNum"));
				orderPayFragment_dl.setAmount(bundleFromOrderPay_dl.getDouble("orderTolal"));
				orderPayFragment_dl.setPoints(bundleFromOrderPay_dl.getInt("goodsCount"));
				orderPayFragment_dl.setPayMode(bundleFromOrderPay_dl.getInt("meterKind"));
			}
			activity.fragmentMap.put("1611", orderPayFragment_dl);
			FragmentTransaction transactionToOrderPay_dl = activity.getSupportFragmentManager().beginTransaction();
			transactionToOrderPay_dl.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToOrderPay_dl.replace(R.id.fragment_container, orderPayFragment_dl, "1611");
			transactionToOrderPay_dl.show(orderPayFragment_dl).commit();
			activity.fragmentTags[activity.tabIndex] = "1611";
            activity.fragmentIds[activity.tabIndex] = 1611;
            break;

        // Submission after recharge, recorded as 151 so that a back step returns to 15 from
        // 100012.
        case 100016:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			OrderSubmitFragment orderSubmitFragment_jl = OrderSubmitFragment.getInstance();
			Bundle bundleFromOrderSubmit_jl = msg.getData();
			{
				orderSubmitFragment_jl.setDealNumber(bundleFromOrderSubmit_jl.getString("meterNum"));
				orderSubmitFragment_jl.setWalletName(bundleFromOrderSubmit_jl.getString("meterName"));
				orderSubmitFragment_jl.setRemark(bundleFromOrderSubmit_jl.getString("meterType"));
				orderSubmitFragment_jl.setSellerId(bundleFromOrderSubmit_jl.getInt("meterOPT_ID"));
				orderSubmitFragment_jl.setFee(bundleFromOrderSubmit_jl.getDouble("goodsOldPrice"));
				orderSubmitFragment_jl.setPrice(bundleFromOrderSubmit_jl.getDouble("goodsCurrentPrice"));
				orderSubmitFragment_jl.setGoodsName(bundleFromOrderSubmit_jl.getString("goodsName"));
				orderSubmitFragment_jl.setGoodsId(bundleFromOrderSubmit_jl.getString("goodsID"));
				orderSubmitFragment_jl.setSubmitMode(bundleFromOrderSubmit_jl.getInt("meterKind"));
				orderSubmitFragment_jl.setOrderType(bundleFromOrderSubmit_jl.getInt("orderType"));
				orderSubmitFragment_jl.setGoodsUnit(bundleFromOrderSubmit_jl.getString("goodsImage"));
			}
			activity.fragmentMap.put("151", orderSubmitFragment_jl);
			FragmentTransaction transactionToOrderSubmit_jl = activity.getSupportFragmentManager().beginTransaction();
			transactionToOrderSubmit_jl.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToOrderSubmit_jl.replace(R.id.fragment_container, orderSubmitFragment_jl, "151");
			transactionToOrderSubmit_jl.show(orderSubmitFragment_jl).commit();
			activity.fragmentTags[activity.tabIndex] = "151";
            activity.fragmentIds[activity.tabIndex] = 151;
            break;

        // Payment after recharge at id 1511. Two back steps lead to 15: first 151, then 15.
        case 100017:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			OrderPayFragment orderPayFragment_jl = OrderPayFragment.getInstance();
			Bundle bundleFromOrderPay_jl = msg.getData();
			{
				orderPayFragment_jl.setMeterNumber(bundleFromOrderPay_jl.getString("meterNum"));
				orderPayFragment_jl.setPayUrl(bundleFromOrderPay_jl.getString("meterName"));
				orderPayFragment_jl.setMessage(bundleFromOrderPay_jl.getString("meterType"));
				orderPayFragment_jl.setFee(bundleFromOrderPay_jl.getDouble("goodsCurrentPrice"));
				orderPayFragment_jl.setPrefix(bundleFromOrderPay_jl.getString("goodsName"));
				orderPayFragment_jl.setOrderNo(bundleFromOrderPay_jl.getString("orderNum"));
				orderPayFragment_jl.setAmount(bundleFromOrderPay_jl.getDouble("orderTolal"));
				orderPayFragment_jl.setPoints(bundleFromOrderPay_jl.getInt("goodsCount"));
				orderPayFragment_jl.setPayMode(bundleFromOrderPay_jl.getInt("meterKind"));
			}
			activity.fragmentMap.put("1511", orderPayFragment_jl);
			FragmentTransaction transactionToOrderPay_jl = activity.getSupportFragmentManager().beginTransaction();
			transactionToOrderPay_jl.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToOrderPay_jl.replace(R.id.fragment_container, orderPayFragment_jl, "1511");
			transactionToOrderPay_jl.show(orderPayFragment_jl).commit();
			activity.fragmentTags[activity.tabIndex] = "1511";
            activity.fragmentIds[activity.tabIndex] = 1511;
            break;

        // Passes the pay result string to OrderPayResultActivity as a name-value pair. No
        // fragment, lock or navigation state changes, and a missing key passes null.
        case 100018:
			Bundle bundleFromOrderSubmit_return = msg.getData();
			String orderPayResultStatus = bundleFromOrderSubmit_return.getString("orderPayResultStatus");
			AppUtils.isUserLoggedIn(activity);
			AppUtils.startActivityWithParams(
					activity,
					OrderPayResultActivity.class,
					new BasicNameValuePair("orderPayResultStatus", orderPayResultStatus));
			activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            break;

        // Meter detail at id 14, a child of 1. It receives the whole DeviceInfo rather than
        // separate strings.
        case 100011:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			MeterDetailFragment meterDetailFragment = MeterDetailFragment.getInstance();
			Bundle bundleFromMeterDetail = msg.getData();
			{
				meterDetailFragment.setDeviceInfo((DeviceInfo) bundleFromMeterDetail.getSerializable("currentDeviceinfo"));
			}
			activity.fragmentMap.put("14", meterDetailFragment);
			FragmentTransaction transactionToMeterDetail = activity.getSupportFragmentManager().beginTransaction();
			transactionToMeterDetail.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToMeterDetail.replace(R.id.fragment_container, meterDetailFragment, "14");
			transactionToMeterDetail.show(meterDetailFragment).commit();
			activity.fragmentTags[activity.tabIndex] = "14";
            activity.fragmentIds[activity.tabIndex] = 14;
			break;

        // CzDetailFragment at id 12 and RecordDetailFragment at id 13, from 100010, read the same
        // three keys: meterNum, meterName and meterType. Both are children of 1.
        case 100009:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			Bundle bundleFromCzDetail = msg.getData();
			CzDetailFragment czDetailFragment = CzDetailFragment.getInstance();
			{
				czDetailFragment.setDeviceNum(bundleFromCzDetail.getString("meterNum"));
				czDetailFragment.setDeviceName(bundleFromCzDetail.getString("meterName"));
				czDetailFragment.setMeterType(bundleFromCzDetail.getString("meterType"));
			}
			activity.fragmentMap.put("12", czDetailFragment);
			FragmentTransaction transactionToCzDetail = activity.getSupportFragmentManager().beginTransaction();
			transactionToCzDetail.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToCzDetail.replace(R.id.fragment_container, czDetailFragment, "12");
			transactionToCzDetail.show(czDetailFragment).commit();
			activity.fragmentTags[activity.tabIndex] = "12";
			activity.fragmentIds[activity.tabIndex] = 12;
            break;

        case 100010:
			activity.isSwitching = true;
			sendEmptyMessageDelayed(9998, 600);
			Bundle bundleFromRecordDetail = msg.getData();
			RecordDetailFragment recordDetailFragment = RecordDetailFragment.getInstance();
			{
				recordDetailFragment.setDeviceNum(bundleFromRecordDetail.getString("meterNum"));
				recordDetailFragment.setMeterName(bundleFromRecordDetail.getString("meterName"));
				recordDetailFragment.setMeterType(bundleFromRecordDetail.getString("meterType"));
			}
			activity.fragmentMap.put("13", recordDetailFragment);
			FragmentTransaction transactionToRecordDetail = activity.getSupportFragmentManager().beginTransaction();
			transactionToRecordDetail.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			transactionToRecordDetail.replace(R.id.fragment_container, recordDetailFragment, "13");
			transactionToRecordDetail.show(recordDetailFragment).commit();
			activity.fragmentTags[activity.tabIndex] = "13";
			activity.fragmentIds[activity.tabIndex] = 13;
            break;

		// Example: forward moves at 0 ms and 400 ms queue releases at 600 and 1000. The first
		// release still finds the second in the queue, so the lock lasts until 1000.
		case 9998:
			// Transition lock expires after the slide animation, the last one when several are queued
			if (!hasMessages(9998))
				activity.isSwitching = false;
			break;
		// Clears the three login preferences before starting LoginActivity, so they are already
		// gone when that screen opens.
		case 9999:
			AppUtils.saveBooleanPref(activity, "userLoginState", false);
			AppUtils.removePref(activity, "userLoginName");
			AppUtils.removePref(activity, "userPwdMD5");
			AppUtils.isUserLoggedIn(activity);
			AppUtils.startActivityWithParams(activity, LoginActivity.class);
			activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case 500001:// 查看通知
			int unreadMessages = activity.getUnreadMessageCount();
			// The dialog appears only for a positive count. Zero or a negative count shows
			// nothing.
			if (unreadMessages > 0) {
				String messageFormat = activity.getString(R.string.mainactivity_unreadmsg_msg);
				// The unread count is the only argument to the resource format string. With 3
				// unread messages, 3 is what gets formatted into the message.
				String message = String.format(messageFormat, unreadMessages);
				String title = activity.getString(R.string.mainactivity_unreadmsg_title);
				String positiveText = activity.getString(R.string.mainactivity_unreadmsg_cancel);
				String negativeText = "";
				// The cancel string goes in the positive-text slot and the listener is null, so
				// the dialog's button takes no further action here.
				AppUtils.showDialog(activity, title, message, negativeText, positiveText, null);
			}
			break;
		}
	}
}
