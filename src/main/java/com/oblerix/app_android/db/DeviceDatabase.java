/*
 * Stores water-meter devices, their reading records, recharge commands, tiered prices, user
 * messages and filter data in a local SQLite database named blzx.db, at schema version 2. One
 * shared helper instance is returned by getInstance. Writes use the model objects: buildValues
 * maps a DeviceInfo or MessageInfo onto the columns of the named table, and insertRecord or
 * updateRecord pass those values to SQLite. query runs caller-supplied SQL and maps each row back
 * to the model class that matches the table name. onCreate builds all six tables, and onUpgrade
 * rebuilds only DeviceInfo when moving from version 1.
 */
package com.oblerix.app_android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblerix.app_android.model.CzCodeInfo;
import com.oblerix.app_android.model.DeviceFilterInfo;
import com.oblerix.app_android.model.DeviceInfo;
import com.oblerix.app_android.model.DeviceRecodeInfo;
import com.oblerix.app_android.model.MeterPriceInfo;
import com.oblerix.app_android.model.MessageInfo;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper opens the database lazily: the first getWritableDatabase call creates the file
 * and runs onCreate, or runs onUpgrade if the stored version is lower than 2.
 */
public class DeviceDatabase extends SQLiteOpenHelper {
	/**
	 * Holds the single helper returned by getInstance, so every caller shares one open database
	 * connection.
	 */
	private static DeviceDatabase uniqueInstance = null;

	private Context context;

	private DeviceDatabase(Context context) {
		// Passes the file name and schema version 2 with the default cursor factory; raising this
		// version number makes onUpgrade run on existing installs.
		super(context, "blzx.db", null, 2);
		this.context = context;
	}

	/**
	 * Builds the helper only on the first call, so only the first caller's context is kept and
	 * later context arguments are ignored.
	 */
	public static DeviceDatabase getInstance(Context context) {
		if (uniqueInstance == null)
			uniqueInstance = new DeviceDatabase(context);
		return uniqueInstance;
	}

	/**
	 * 更新数据库
	 */
	public int update(String tableName, ContentValues values, String where) {
		// The where text is used as a raw SQL clause with no bound arguments, and a null where
		// updates every row of the table; the return value is the number of rows changed.
		SQLiteDatabase db = getWritableDatabase();
		return db.update(tableName, values, where, null);
	}

	/**
	 * 更新数据库
	 */
	public int updateRecord(String tableName, DeviceInfo mDeviceInfo, MessageInfo mMessageInfo, String where) {
		// Builds the column values the same way insertRecord does, so only the columns for the
		// named table are written; for DeviceInfo that is all 35 mapped columns, including nulls.
		ContentValues values = buildValues(tableName, mDeviceInfo, mMessageInfo);
		SQLiteDatabase db = getWritableDatabase();
		return db.update(tableName, values, where, null);
	}

	/**
	 * 查找符合条件的条目数
	 */
	public int count(String tableName, String sqlStr) {
		// The 1=1 lets the caller's sqlStr start with an AND clause; for example sqlStr " and
		// deviceNum='A1'" counts the rows for that meter, and an empty sqlStr counts every row in
		// the table.
		String sql = "Select * From " + tableName + " Where 1=1 " + sqlStr;
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery(sql, null);
		// The count comes from the number of rows the cursor returns, not from a COUNT query, so
		// every matching row is read before the cursor is closed.
		int rowCount = c.getCount();
		c.close();
		return rowCount;
	}

	/**
	 * 插入数据库
	 */
	public boolean insert(String tableName, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, such as a
		// second DeviceInfo row with a deviceNum that already exists.
		long k = db.insert(tableName, null, values);
		if (k != -1) {
			return true;
		}
		return false;
	}

	/**
	 * 插入数据库
	 */
	public boolean insertRecord(String tableName, DeviceInfo mDeviceInfo, MessageInfo mMessageInfo) {
		ContentValues values = buildValues(tableName, mDeviceInfo, mMessageInfo);
		SQLiteDatabase db = getWritableDatabase();
		// DeviceCzCodeInfo: one row for each of the device's commands
		if (tableName.equals("DeviceCzCodeInfo")) {
			// Stays true only if every command row is inserted; an empty czCodeInfoList inserts
			// nothing and still returns true.
			boolean inserted = true;
			for (int i = 0; i < mDeviceInfo.czCodeInfoList.size(); i++) {
				// The values already hold deviceNum and a command from buildValues, so replacing
				// command here gives one row per list entry with the same deviceNum.
				values.put("command", mDeviceInfo.czCodeInfoList.get(i).command);
				// The insert is placed before the && so it still runs after an earlier failure;
				// written the other way round, the first failure would skip all later inserts.
				inserted = db.insert(tableName, null, values) != -1 && inserted;
			}
			return inserted;
		}
		// Every table except DeviceCzCodeInfo gets a single row built from the model object.
		long k = db.insert(tableName, null, values);
		if (k != -1) {
			return true;
		}
		return false;
	}

	/**
	 * 创建数据后存储结构
	 */
	public ContentValues buildValues(String tableName, DeviceInfo mDeviceInfo, MessageInfo mMessageInfo) {
		// Returns an empty ContentValues when the table name has no matching branch or the needed
		// object is null; DeviceFilterInfo has no branch here.
		ContentValues values = new ContentValues();

		// Device tables are filled only from mDeviceInfo, and UserMessageInfo only from
		// mMessageInfo, so a call for a device table can pass a null message and the reverse.
		if (mDeviceInfo != null) {
			// Several column names differ from the field names, such as balanceFee into
			// deviceBalanceFee, price into deviceCurrPrice and readState into deviceIsOnline;
			// query reads the same columns back into the same fields, so both mappings must change
			// together.
			if (tableName.equals("DeviceInfo")) {
				values.put("deviceNum", mDeviceInfo.deviceNum);// 仪表号
				values.put("deviceName", mDeviceInfo.deviceName);// 仪表名称
				values.put("deviceRegisterDate", mDeviceInfo.deviceRegisterDate);// 仪表注册日期
				values.put("deviceAdd", mDeviceInfo.deviceAdd);// 仪表地址，即这套系统的地址
				values.put("deviceAddress", mDeviceInfo.deviceAddress);// 仪表安装地点
				values.put("deviceAlarmCount", mDeviceInfo.deviceAlarmCount);// 设定的报警水量
				values.put("deviceBalanceFee", mDeviceInfo.balanceFee);// 结余金额
				values.put("deviceBatteryV", mDeviceInfo.battery);// 电池电压
				values.put("deviceCode", mDeviceInfo.deviceCode);// 仪表厂区
				values.put("deviceCreationDate", mDeviceInfo.deviceCreationDate);// 仪表生成日期
				values.put("deviceCurrPrice", mDeviceInfo.price);// 当前价格
				values.put("deviceCZCode", mDeviceInfo.deviceCzCode);// 仪表充值码
				values.put("deviceCZTimes", mDeviceInfo.deviceCzTimes);// 仪表充值次数
				values.put("deviceFactory", mDeviceInfo.deviceFactory);// 仪表生产厂家
				values.put("deviceFactoryGuangaiYuer", mDeviceInfo.deviceFactoryGuangaiYuer);// 仪表光盖金额
				values.put("deviceGroupNUM", mDeviceInfo.deviceGroupNum);// 仪表维护人组号
				values.put("deviceImageName", mDeviceInfo.deviceImageName);// 仪表图片名称
				values.put("deviceIsOnline", mDeviceInfo.readState);// 仪表是否在启用
				values.put("deviceLowLimit", mDeviceInfo.deviceLowLimit);// 仪表最低结余金额限额
				values.put("deviceLadderMeasur", mDeviceInfo.ladder);// 仪表阶梯1预览水量
				values.put("deviceModel", mDeviceInfo.deviceModel);// 仪表型号
				values.put("deviceOPT_ID", mDeviceInfo.optId);// 仪表OPTID
				values.put("deviceOverDraft", mDeviceInfo.deviceOverDraft);// 仪表允许透支额度
				values.put("deviceOverFLimit", mDeviceInfo.deviceOverFLimit);// 仪表过流限制
				values.put("devicePWD", mDeviceInfo.meterPassword);// 仪表开关机密码
				values.put("deviceState", mDeviceInfo.statusDesc);// 仪表状态
				values.put("deviceSumCount", mDeviceInfo.volume);// 仪表当前用量
				values.put("deviceSynchDate", mDeviceInfo.deviceSynchDate);// 仪表同步时间
				values.put("deviceType", mDeviceInfo.deviceType);// 仪表类型
				values.put("deviceUserNUM", mDeviceInfo.deviceUserNum);// 仪表所属用户
				values.put("deviceUUID", mDeviceInfo.deviceUuid);// 仪表UUID
				values.put("deviceVersion", mDeviceInfo.deviceVersion);// 仪表软件版本
				values.put("deviceVLVState", mDeviceInfo.valveState);// 仪表阀门状态
				values.put("deviceErrCode", mDeviceInfo.errorCode);// 仪表报警代码
				values.put("deviceTotalFee", mDeviceInfo.totalFee);// 仪表总充值金额
			}
			// Each record in recodeInfoList is written under the parent device's deviceNum; with
			// an empty list no key is added.
			if (tableName.equals("DeviceRecodeInfo")) {
				for (int i = 0; i < mDeviceInfo.recodeInfoList.size(); i++) {
					DeviceRecodeInfo mRecodeInfo = mDeviceInfo.recodeInfoList.get(i);
					values.put("deviceNum", mDeviceInfo.deviceNum);
					values.put("datetime", mRecodeInfo.datetime);
					values.put("meterSumCount", mRecodeInfo.meterSumCount);
					values.put("meterBalanceFee", mRecodeInfo.meterBalanceFee);
					values.put("currPrice", mRecodeInfo.currPrice);
					values.put("jtSumCount", mRecodeInfo.jtSumCount);
					values.put("meterSumFee", mRecodeInfo.meterSumFee);
					values.put("meterVLVState", mRecodeInfo.meterVlvState);
					values.put("meterBattery", mRecodeInfo.meterBattery);
					values.put("meterErrCode", mRecodeInfo.meterErrCode);
				}
			}
			// Fills deviceNum and command from czCodeInfoList; insertRecord then sets command
			// again once for each entry before each insert.
			if (tableName.equals("DeviceCzCodeInfo")) {
				for (int i = 0; i < mDeviceInfo.czCodeInfoList.size(); i++) {
					CzCodeInfo mCzCodeInfo = mDeviceInfo.czCodeInfoList.get(i);
					values.put("deviceNum", mDeviceInfo.deviceNum);
					values.put("command", mCzCodeInfo.command);
				}
			}

			if (tableName.equals("MeterPriceInfo")) {
				// priceInfo must be set on the device before a MeterPriceInfo row is built, since
				// its fields are read here without a null check.
				MeterPriceInfo priceInfo = mDeviceInfo.priceInfo;
				values.put("deviceNum", mDeviceInfo.deviceNum);
				values.put("price1", priceInfo.price1);
				values.put("price2", priceInfo.price2);
				values.put("price3", priceInfo.price3);
				values.put("price4", priceInfo.price4);

				values.put("jt1", priceInfo.jt1);
				values.put("jt2", priceInfo.jt2);
				values.put("jt3", priceInfo.jt3);
				values.put("jt4", priceInfo.jt4);
				values.put("time", priceInfo.time);

			}
		}
		if (mMessageInfo != null) {
			if (tableName.equals("UserMessageInfo")) {
				values.put("id", mMessageInfo.id);
				values.put("meterNum", mMessageInfo.meterNum);// 设备编号
				values.put("userLoginName", mMessageInfo.userLoginName);// 服务器登陆名
				values.put("time", mMessageInfo.time);// 时间
				values.put("messageType", mMessageInfo.messageType);// 消息类型
				values.put("messageContent", mMessageInfo.content);// 消息内容
				values.put("messageState", mMessageInfo.messageState);// 消息状态
				values.put("doSomething", mMessageInfo.doSomething);// 要做的事
				values.put("urlString", mMessageInfo.urlString);// 链接地址
				values.put("reserve", mMessageInfo.reserve);// 备用值
				values.put("describe", mMessageInfo.describe);// 描述
				values.put("head", mMessageInfo.head);// 内容
				// The title field is stored in the sender column, and query reads sender back into
				// title.
				values.put("sender", mMessageInfo.title);// 来源
				values.put("vTime", mMessageInfo.vTime);
			}
		}
		return values;
	}

	/**
	 * sqlStr is a complete SQL statement run as given, while tableName only chooses which model
	 * class the rows become; an unknown table name returns an empty list without touching the
	 * database.
	 */
	public ArrayList query(String tableName, String sqlStr) {
		ArrayList arrayList = new ArrayList();
		if (tableName.equals("DeviceInfo")) {
			SQLiteDatabase db = getWritableDatabase();
			// The SQL must return columns with the names read below, for example "select * from
			// DeviceInfo where deviceNum='A1'".
			Cursor c = db.rawQuery(sqlStr, null);

			while (c.moveToNext()) {
				DeviceInfo mDeviceInfo = new DeviceInfo();

				// Each row becomes a new DeviceInfo added to the list in cursor order, using the
				// same column-to-field mapping as buildValues.
				mDeviceInfo.deviceNum = c.getString(c.getColumnIndex("deviceNum"));// 仪表号
				mDeviceInfo.deviceName = c.getString(c.getColumnIndex("deviceName"));// 仪表名称
				mDeviceInfo.deviceRegisterDate = c.getString(c.getColumnIndex("deviceRegisterDate"));// 仪表注册日期
				mDeviceInfo.deviceAdd = c.getString(c.getColumnIndex("deviceAdd"));// 仪表地址，即这套系统的地址
				mDeviceInfo.deviceAddress = c.getString(c.getColumnIndex("deviceAddress")); // 仪表安装地点
				mDeviceInfo.deviceAlarmCount = c.getDouble(c.getColumnIndex("deviceAlarmCount")); // 设定的报警水量
				mDeviceInfo.balanceFee = c.getDouble(c.getColumnIndex("deviceBalanceFee")); // 结余金额
				mDeviceInfo.battery = c.getDouble(c.getColumnIndex("deviceBatteryV"));// 电池电压
				mDeviceInfo.deviceCode = c.getString(c.getColumnIndex("deviceCode"));// 仪表厂区
				mDeviceInfo.deviceCreationDate = c.getString(c.getColumnIndex("deviceCreationDate"));// 仪表生成日期
				mDeviceInfo.price = c.getDouble(c.getColumnIndex("deviceCurrPrice"));// 当前价格
				mDeviceInfo.deviceCzCode = c.getString(c.getColumnIndex("deviceCZCode")); // 仪表充值码
				mDeviceInfo.deviceCzTimes = c.getDouble(c.getColumnIndex("deviceCZTimes"));// 仪表充值次数
				mDeviceInfo.deviceFactory = c.getString(c.getColumnIndex("deviceFactory"));// 仪表生产厂家
				mDeviceInfo.deviceFactoryGuangaiYuer = c.getString(c.getColumnIndex("deviceFactoryGuangaiYuer"));// 仪表光盖金额
				mDeviceInfo.deviceGroupNum = c.getString(c.getColumnIndex("deviceGroupNUM"));// 仪表维护人组号
				mDeviceInfo.deviceImageName = c.getString(c.getColumnIndex("deviceImageName"));// 仪表图片名称
				mDeviceInfo.readState = c.getInt(c.getColumnIndex("deviceIsOnline"));// 仪表是否在启用
				mDeviceInfo.deviceLowLimit = c.getDouble(c.getColumnIndex("deviceLowLimit"));// 仪表最低结余金额限额
				mDeviceInfo.ladder = c.getDouble(c.getColumnIndex("deviceLadderMeasur"));// 仪表阶梯1预览水量
				mDeviceInfo.deviceModel = c.getString(c.getColumnIndex("deviceModel"));// 仪表型号
				mDeviceInfo.optId = c.getInt(c.getColumnIndex("deviceOPT_ID"));// 仪表OPT_ID
				mDeviceInfo.deviceOverDraft = c.getDouble(c.getColumnIndex("deviceOverDraft"));// 仪表允许透支额度
				mDeviceInfo.deviceOverFLimit = c.getDouble(c.getColumnIndex("deviceOverFLimit"));// 仪表过流限制
				mDeviceInfo.meterPassword = c.getString(c.getColumnIndex("devicePWD"));// 仪表开关机密码
				mDeviceInfo.statusDesc = c.getString(c.getColumnIndex("deviceState"));// 仪表状态
				mDeviceInfo.volume = c.getDouble(c.getColumnIndex("deviceSumCount"));// 仪表当前用量
				mDeviceInfo.deviceSynchDate = c.getString(c.getColumnIndex("deviceSynchDate"));// 仪表同步时间
				mDeviceInfo.deviceType = c.getString(c.getColumnIndex("deviceType"));// 仪表类型
				mDeviceInfo.deviceUserNum = c.getInt(c.getColumnIndex("deviceUserNUM"));// 仪表所属用户
				mDeviceInfo.deviceUuid = c.getString(c.getColumnIndex("deviceUUID"));// 仪表UUID
				mDeviceInfo.deviceVersion = c.getString(c.getColumnIndex("deviceVersion"));// 仪表软件版本
				mDeviceInfo.valveState = c.getInt(c.getColumnIndex("deviceVLVState"));// 仪表管阀状态
				mDeviceInfo.errorCode = c.getInt(c.getColumnIndex("deviceErrCode"));// 仪表报警值状态
				mDeviceInfo.totalFee = c.getDouble(c.getColumnIndex("deviceTotalFee"));// 仪表总充值额度
				arrayList.add(mDeviceInfo);
			}
			c.close();
		}
		// Rows become DeviceRecodeInfo objects; meterVLVState is read as a double here, while the
		// device's own valve state is read as an int.
		if (tableName.equals("DeviceRecodeInfo")) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = db.rawQuery(sqlStr, null);
			while (c.moveToNext()) {
				DeviceRecodeInfo mDeviceRecodeInfo = new DeviceRecodeInfo();

				mDeviceRecodeInfo.deviceNum = c.getString(c.getColumnIndex("deviceNum"));// 仪表号
				mDeviceRecodeInfo.datetime = c.getString(c.getColumnIndex("datetime"));// 时间
				mDeviceRecodeInfo.meterSumCount = c.getDouble(c.getColumnIndex("meterSumCount"));// 总用水量
				mDeviceRecodeInfo.meterBalanceFee = c.getDouble(c.getColumnIndex("meterBalanceFee"));// 结余金额
				mDeviceRecodeInfo.currPrice = c.getDouble(c.getColumnIndex("currPrice")); // 当前价格
				mDeviceRecodeInfo.jtSumCount = c.getDouble(c.getColumnIndex("jtSumCount"));// 阶梯总用量
				mDeviceRecodeInfo.meterSumFee = c.getDouble(c.getColumnIndex("meterSumFee"));// 仪表总金额
				mDeviceRecodeInfo.meterVlvState = c.getDouble(c.getColumnIndex("meterVLVState"));// 仪表管阀状态
				mDeviceRecodeInfo.meterBattery = c.getDouble(c.getColumnIndex("meterBattery"));// 仪表电池电压
				mDeviceRecodeInfo.meterErrCode = c.getInt(c.getColumnIndex("meterErrCode")); // 仪表报警状态

				arrayList.add(mDeviceRecodeInfo);
			}
			c.close();
		}
		// Each row holds one recharge command for a meter, so a meter with three stored commands
		// yields three CzCodeInfo objects.
		if (tableName.equals("DeviceCzCodeInfo")) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = db.rawQuery(sqlStr, null);
			while (c.moveToNext()) {
				CzCodeInfo mCzCodeInfo = new CzCodeInfo();

				mCzCodeInfo.deviceNum = c.getString(c.getColumnIndex("deviceNum"));// 仪表号
				mCzCodeInfo.command = c.getString(c.getColumnIndex("command"));// 指令

				arrayList.add(mCzCodeInfo);
			}
			c.close();
		}
		// Reads four prices, four tier values jt1 to jt4 and a time value for each row of the
		// price table.
		if (tableName.equals("MeterPriceInfo")) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = db.rawQuery(sqlStr, null);
			while (c.moveToNext()) {
				MeterPriceInfo mMeterPriceInfo = new MeterPriceInfo();

				mMeterPriceInfo.deviceNum = c.getString(c.getColumnIndex("deviceNum"));// 仪表号
				mMeterPriceInfo.price1 = c.getDouble(c.getColumnIndex("price1"));
				mMeterPriceInfo.price2 = c.getDouble(c.getColumnIndex("price2"));
				mMeterPriceInfo.price3 = c.getDouble(c.getColumnIndex("price3"));
				mMeterPriceInfo.price4 = c.getDouble(c.getColumnIndex("price4"));

				mMeterPriceInfo.jt1 = c.getDouble(c.getColumnIndex("jt1"));
				mMeterPriceInfo.jt2 = c.getDouble(c.getColumnIndex("jt2"));
				mMeterPriceInfo.jt3 = c.getDouble(c.getColumnIndex("jt3"));
				mMeterPriceInfo.jt4 = c.getDouble(c.getColumnIndex("jt4"));
				mMeterPriceInfo.time = c.getDouble(c.getColumnIndex("time"));

				arrayList.add(mMeterPriceInfo);
			}
			c.close();
		}
		// Reads messages with the same column mapping buildValues uses, with messageContent into
		// content and sender into title.
		if (tableName.equals("UserMessageInfo")) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = db.rawQuery(sqlStr, null);
			while (c.moveToNext()) {
				MessageInfo mMessageInfo = new MessageInfo();

				mMessageInfo.id = c.getInt(c.getColumnIndex("id"));
				mMessageInfo.meterNum = c.getString(c.getColumnIndex("meterNum"));// 设备编号
				mMessageInfo.userLoginName = c.getString(c.getColumnIndex("userLoginName"));// 服务器登陆名
				mMessageInfo.time = c.getString(c.getColumnIndex("time"));// 时间
				mMessageInfo.messageType = c.getString(c.getColumnIndex("messageType")); // 消息类型
				mMessageInfo.content = c.getString(c.getColumnIndex("messageContent"));// 消息内容
				mMessageInfo.messageState = c.getInt(c.getColumnIndex("messageState"));// 消息状态
				mMessageInfo.doSomething = c.getString(c.getColumnIndex("doSomething"));// 要做的事
				mMessageInfo.urlString = c.getString(c.getColumnIndex("urlString")); // 链接地址
				mMessageInfo.reserve = c.getString(c.getColumnIndex("reserve"));// 备用值
				mMessageInfo.describe = c.getString(c.getColumnIndex("describe"));// 描述
				mMessageInfo.head = c.getString(c.getColumnIndex("head"));// 内容
				mMessageInfo.title = c.getString(c.getColumnIndex("sender"));// 来源
				mMessageInfo.vTime = c.getString(c.getColumnIndex("vTime"));
				arrayList.add(mMessageInfo);
			}
			c.close();
		}
		// Filter rows are only read here; buildValues builds no values for this table.
		if (tableName.equals("DeviceFilterInfo")) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = db.rawQuery(sqlStr, null);
			while (c.moveToNext()) {
				DeviceFilterInfo mDeviceFilterInfo = new DeviceFilterInfo();
				mDeviceFilterInfo.deviceNum = c.getString(c.getColumnIndex("deviceNum"));// 仪表号
				mDeviceFilterInfo.id = c.getInt(c.getColumnIndex("id"));
				mDeviceFilterInfo.filterFlow = c.getDouble(c.getColumnIndex("filterFlow"));// 滤芯流量
				mDeviceFilterInfo.filterTime = c.getString(c.getColumnIndex("filterTime"));// 滤芯时间
				arrayList.add(mDeviceFilterInfo);
			}
			c.close();
		}
		// The list is raw-typed and its element type depends on tableName, so callers must cast
		// each element to the matching model class.
		return arrayList;
	}

	/**
	 * 删除表内某一条或者整个条目
	 */
	public int delete(String tableName, String where) {
		// A null where deletes every row in the table; the return value is the number of rows
		// removed.
		SQLiteDatabase db = getWritableDatabase();
		return db.delete(tableName, where, null);
	}

	/**
	 * Runs once when the database file is first created, inside the helper's transaction, and
	 * builds all six tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 建立阀门管理器表
		StringBuilder sbCreateDeviceTable = new StringBuilder();
		sbCreateDeviceTable.append("Create TABLE DeviceInfo(");
		// deviceNum is the only key in the schema; the other tables have no primary key, so
		// duplicate rows are accepted there.
		sbCreateDeviceTable.append("[deviceNum] varchar(16) PRIMARY KEY NOT NULL");// b表计号，唯一不能为空
		sbCreateDeviceTable.append(",[deviceName]");// name
		sbCreateDeviceTable.append(",[deviceRegisterDate]");
		sbCreateDeviceTable.append(",[deviceAdd]");
		sbCreateDeviceTable.append(",[deviceAddress]");
		sbCreateDeviceTable.append(",[deviceAlarmCount]");
		sbCreateDeviceTable.append(",[deviceBalanceFee]");
		// Columns without a declared type have no type affinity in SQLite and keep whatever value
		// type is stored. Defaults apply only when an insert leaves the column out, and
		// buildValues puts every DeviceInfo column, so rows from insertRecord do not get these
		// defaults.
		sbCreateDeviceTable.append(",[deviceBatteryV] Default(1.0)");
		sbCreateDeviceTable.append(",[deviceCode]");
		sbCreateDeviceTable.append(",[deviceCreationDate]");
		sbCreateDeviceTable.append(",[deviceCurrPrice]");
		sbCreateDeviceTable.append(",[deviceCZCode]");
		sbCreateDeviceTable.append(",[deviceCZTimes] Default(0)");
		sbCreateDeviceTable.append(",[deviceFactory]");
		sbCreateDeviceTable.append(",[deviceFactoryGuangaiYuer]");
		sbCreateDeviceTable.append(",[deviceGroupNUM]");
		sbCreateDeviceTable.append(",[deviceImageName]");
		sbCreateDeviceTable.append(",[deviceIsOnline] Default(0)");
		sbCreateDeviceTable.append(",[deviceLowLimit] Default(5.0)");
		sbCreateDeviceTable.append(",[deviceLadderMeasur] Default(0.0)");
		sbCreateDeviceTable.append(",[deviceModel]");
		sbCreateDeviceTable.append(",[deviceOPT_ID]");
		sbCreateDeviceTable.append(",[deviceOverDraft] Default(5.0)");
		sbCreateDeviceTable.append(",[deviceOverFLimit] Default(20.0)");
		sbCreateDeviceTable.append(",[devicePWD]");
		sbCreateDeviceTable.append(",[deviceState]");
		sbCreateDeviceTable.append(",[deviceSumCount]");
		sbCreateDeviceTable.append(",[deviceSynchDate]");
		sbCreateDeviceTable.append(",[deviceType]");
		sbCreateDeviceTable.append(",[deviceUserNUM]");
		sbCreateDeviceTable.append(",[deviceUUID]");
		sbCreateDeviceTable.append(",[deviceVersion]");
		sbCreateDeviceTable.append(",[deviceVLVState] Default(1)");
		sbCreateDeviceTable.append(",[deviceErrCode] Default(0)");
		sbCreateDeviceTable.append(",[deviceTotalFee] Default(0.0)");
		sbCreateDeviceTable.append(")");
		db.execSQL(sbCreateDeviceTable.toString());
		// Clears the builder so the next CREATE statement starts from an empty buffer; without
		// this the statements would be appended to one another.
		sbCreateDeviceTable.delete(0, sbCreateDeviceTable.length());

		// 建立仪表操作纪录表
		sbCreateDeviceTable.append("Create TABLE DeviceRecodeInfo(");
		// Record rows are linked to a meter only by this deviceNum value; no foreign key ties them
		// to DeviceInfo.
		sbCreateDeviceTable.append("[deviceNum]");// 表计号
		sbCreateDeviceTable.append(",[datetime]");
		sbCreateDeviceTable.append(",[meterSumCount]");
		sbCreateDeviceTable.append(",[meterBalanceFee]");
		sbCreateDeviceTable.append(",[currPrice]");
		sbCreateDeviceTable.append(",[jtSumCount]");
		sbCreateDeviceTable.append(",[meterSumFee]");
		sbCreateDeviceTable.append(",[meterVLVState]");
		sbCreateDeviceTable.append(",[meterBattery]");
		sbCreateDeviceTable.append(",[meterErrCode]");
		sbCreateDeviceTable.append(")");
		db.execSQL(sbCreateDeviceTable.toString());
		sbCreateDeviceTable.delete(0, sbCreateDeviceTable.length());

		// 建立仪表充值码表
		sbCreateDeviceTable.append("Create TABLE DeviceCzCodeInfo(");
		// Holds one command per row, so a meter's commands take as many rows as there are entries
		// in its list.
		sbCreateDeviceTable.append("[deviceNum]");// 表计号
		sbCreateDeviceTable.append(",[command]"); // 一条充值指令
		sbCreateDeviceTable.append(")");
		db.execSQL(sbCreateDeviceTable.toString());
		sbCreateDeviceTable.delete(0, sbCreateDeviceTable.length());

		// 建立仪表价格表
		sbCreateDeviceTable.append("Create TABLE MeterPriceInfo(");
		sbCreateDeviceTable.append("[deviceNum]");// 表计号
		// These price and tier defaults apply only to inserts that leave the columns out;
		// buildValues sets all of them for MeterPriceInfo.
		sbCreateDeviceTable.append(",[price1] Default(5.0)");
		sbCreateDeviceTable.append(",[price2] Default(7.0)");
		sbCreateDeviceTable.append(",[price3] Default(9.0)");
		sbCreateDeviceTable.append(",[price4] Default(8.0)");
		sbCreateDeviceTable.append(",[jt1] Default(180.0)");
		sbCreateDeviceTable.append(",[jt2] Default(260.0)");
		sbCreateDeviceTable.append(",[jt3] Default(270.0)");
		sbCreateDeviceTable.append(",[jt4] Default(280.0)");
		sbCreateDeviceTable.append(",[time] Default(1.0)");
		sbCreateDeviceTable.append(")");
		db.execSQL(sbCreateDeviceTable.toString());
		sbCreateDeviceTable.delete(0, sbCreateDeviceTable.length());

		// 建立事件记录表
		sbCreateDeviceTable.append("Create TABLE UserMessageInfo(");
		// The id column has no key or autoincrement, so its value comes only from MessageInfo.id
		// as supplied by the caller.
		sbCreateDeviceTable.append("[id]");
		sbCreateDeviceTable.append(",[meterNum]");// 表计号
		sbCreateDeviceTable.append(",[userLoginName]");
		sbCreateDeviceTable.append(",[time]");
		sbCreateDeviceTable.append(",[messageType]");
		sbCreateDeviceTable.append(",[messageContent]");
		sbCreateDeviceTable.append(",[messageState]");
		sbCreateDeviceTable.append(",[doSomething]");
		sbCreateDeviceTable.append(",[urlString]");
		sbCreateDeviceTable.append(",[reserve]");
		sbCreateDeviceTable.append(",[describe]");
		sbCreateDeviceTable.append(",[head]");
		sbCreateDeviceTable.append(",[sender]");
		sbCreateDeviceTable.append(",[vTime]");
		sbCreateDeviceTable.append(")");
		db.execSQL(sbCreateDeviceTable.toString());
		sbCreateDeviceTable.delete(0, sbCreateDeviceTable.length());

		// 建立滤芯表
		sbCreateDeviceTable.append("Create TABLE DeviceFilterInfo(");
		// Filter rows carry both deviceNum and an id column, read back into DeviceFilterInfo by
		// query.
		sbCreateDeviceTable.append("[deviceNum]");// 表计号
		sbCreateDeviceTable.append(",[id]");
		// A new filter row gets filterFlow 0.0001 unless a value is given.
		sbCreateDeviceTable.append(",[filterFlow] Default(0.0001)");
		// SQLite's current_timestamp fills filterTime with the UTC time of the insert, in the form
		// YYYY-MM-DD HH:MM:SS.
		sbCreateDeviceTable.append(",[filterTime] Default(current_timestamp)");
		sbCreateDeviceTable.append(")");
		db.execSQL(sbCreateDeviceTable.toString());
	}

	/**
	 * Called when the stored version is lower than the version passed to the constructor.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an upgrade from version 1 changes anything, so with version 2 in the constructor
		// the one path handled is 1 to 2; other versions leave every table as it is.
		if (oldVersion == 1) {
			// 删掉旧表后重建阀门管理器表
			StringBuilder sbCreateDeviceTable = new StringBuilder();

			// Dropping the table deletes every stored device row; the record, command, price,
			// message and filter tables are kept with their data.
			sbCreateDeviceTable.append("Drop TABLE DeviceInfo");
			db.execSQL(sbCreateDeviceTable.toString());
			sbCreateDeviceTable.delete(0, sbCreateDeviceTable.length());
			// Recreates DeviceInfo with the same columns and defaults as onCreate, so a change to
			// that table must be made in both places.
			sbCreateDeviceTable.append("Create TABLE DeviceInfo(");
			sbCreateDeviceTable.append("[deviceNum] varchar(16) PRIMARY KEY NOT NULL");// b表计号，唯一不能为空
			sbCreateDeviceTable.append(",[deviceName]");// name
			sbCreateDeviceTable.append(",[deviceRegisterDate]");
			sbCreateDeviceTable.append(",[deviceAdd]");
			sbCreateDeviceTable.append(",[deviceAddress]");
			sbCreateDeviceTable.append(",[deviceAlarmCount]");
			sbCreateDeviceTable.append(",[deviceBalanceFee]");
			sbCreateDeviceTable.append(",[deviceBatteryV] Default(1.0)");
			sbCreateDeviceTable.append(",[deviceCode]");
			sbCreateDeviceTable.append(",[deviceCreationDate]");
			sbCreateDeviceTable.append(",[deviceCurrPrice]");
			sbCreateDeviceTable.append(",[deviceCZCode]");
			sbCreateDeviceTable.append(",[deviceCZTimes] Default(0)");
			sbCreateDeviceTable.append(",[deviceFactory]");
			sbCreateDeviceTable.append(",[deviceFactoryGuangaiYuer]");
			sbCreateDeviceTable.append(",[deviceGroupNUM]");
			sbCreateDeviceTable.append(",[deviceImageName]");
			sbCreateDeviceTable.append(",[deviceIsOnline] Default(0)");
			sbCreateDeviceTable.append(",[deviceLowLimit] Default(5.0)");
			sbCreateDeviceTable.append(",[deviceLadderMeasur] Default(0.0)");
			sbCreateDeviceTable.append(",[deviceModel]");
			sbCreateDeviceTable.append(",[deviceOPT_ID]");
			sbCreateDeviceTable.append(",[deviceOverDraft] Default(5.0)");
			sbCreateDeviceTable.append(",[deviceOverFLimit] Default(20.0)");
			sbCreateDeviceTable.append(",[devicePWD]");
			sbCreateDeviceTable.append(",[deviceState]");
			sbCreateDeviceTable.append(",[deviceSumCount]");
			sbCreateDeviceTable.append(",[deviceSynchDate]");
			sbCreateDeviceTable.append(",[deviceType]");
			sbCreateDeviceTable.append(",[deviceUserNUM]");
			sbCreateDeviceTable.append(",[deviceUUID]");
			sbCreateDeviceTable.append(",[deviceVersion]");
			sbCreateDeviceTable.append(",[deviceVLVState] Default(1)");
			sbCreateDeviceTable.append(",[deviceErrCode] Default(0)");
			sbCreateDeviceTable.append(",[deviceTotalFee] Default(0.0)");
			sbCreateDeviceTable.append(")");
			// After this, DeviceInfo is empty until new devices are inserted.
			db.execSQL(sbCreateDeviceTable.toString());
		}
	}

}
