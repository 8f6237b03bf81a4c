package com.weltaria.pay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltaria.common.UserApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单数据库: the order store. One row an order, with its pay status: ORDER when the purchase starts,
 * then SUCCESS (paid on the platform) or FAILED, VERIFY_FAILED when the order verification failed,
 * FINISH once the game has delivered the product. Paid orders that are not finished are the failed
 * orders that the game asks for (getFailedOrders).
 */
public class PaySqliteHelper extends SQLiteOpenHelper {

    public enum PayStatus {
        ORDER, SUCCESS, FAILED, VERIFY_FAILED, FINISH
    }

    /** The rows of queryAll(String, PayQueryCallback), handed over from the thread pool. */
    public interface PayQueryCallback {
        void queryResult(List<PayData> payDatas);
    }

    private static final String DB_NAME = "dbt_pay.db";
    private static final String TABLE = "pay_order";
    private static PaySqliteHelper instance;
    private final Context context;

    private PaySqliteHelper(Context context) {
        // Version 1. onUpgrade is empty, so raising the version alone changes no table.
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    public static synchronized PaySqliteHelper getInstance(Context ctx) {
        Context app = ctx.getApplicationContext();
        // There is one helper per Application context, and a different context replaces it.
        // Holding the application context keeps an Activity from being held.
        if (instance == null || instance.context != app) {
            instance = new PaySqliteHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // orderNum is the key. money and count are written only by the payment report and are
        // never read back into PayData.
        db.execSQL("CREATE TABLE " + TABLE + " (orderNum TEXT PRIMARY KEY, pltOrderNum TEXT, productId TEXT,"
                + " productDesc TEXT, productPrice REAL, payStatus TEXT, failReason TEXT, money TEXT, count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Orders whose verification failed are paid orders to verify again. */
    public void resetVerifyStatus() {
        setStatus(PayStatus.VERIFY_FAILED.name(), PayStatus.SUCCESS);
    }

    /** Orders in the status named statusInfo start again (ORDER). */
    public void resetPayStatus(String statusInfo) {
        setStatus(statusInfo, PayStatus.ORDER);
    }

    /** Stores a new order (status ORDER), in place of an order of the same number. */
    public void insertOrderSign(PayData payData) {
        ContentValues values = new ContentValues();
        values.put("orderNum", payData.orderNum);
        values.put("pltOrderNum", payData.pltOrderNum);
        values.put("productId", payData.productId);
        values.put("productDesc", payData.productDesc);
        values.put("productPrice", payData.productPrice);
        values.put("payStatus", PayStatus.ORDER.name());
        // CONFLICT_REPLACE lets an order of the same number overwrite the whole row. Its status
        // goes back to ORDER, and money, count and failReason are emptied.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertPayData(PayData payData) {
        insertOrderSign(payData);
    }

    /** The platform's report of a payment: status, its order number, the money and the count. */
    public void modifyPayStatus(String orderNum, PayStatus payStatus, String thirdOrderNum, String money, int count) {
        ContentValues values = new ContentValues();
        values.put("payStatus", payStatus.name());
        values.put("pltOrderNum", thirdOrderNum);
        values.put("money", money);
        values.put("count", count);
        // An unknown order number updates no row and raises no error.
        getWritableDatabase().update(TABLE, values, "orderNum=?", new String[]{orderNum});
    }

    public void modifyPayStatus(String orderNum, PayStatus payStatus, String failReason) {
        ContentValues values = new ContentValues();
        values.put("payStatus", payStatus.name());
        values.put("failReason", failReason);
        getWritableDatabase().update(TABLE, values, "orderNum=?", new String[]{orderNum});
    }

    public List<PayData> queryAll(String sql) {
        // The SQL runs as given, with no arguments.
        return read(getReadableDatabase().rawQuery(sql, null));
    }

    public void queryAll(final String sql, final PayQueryCallback callback) {
        UserApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The callback runs on the pool thread, not the main thread.
                callback.queryResult(queryAll(sql));
            }
        });
    }

    public List<PayData> queryFailureAllOrder() {
        // Only orders whose verification failed, unlike queryFailureAllOrderUseToRestoreServer.
        return query("payStatus=?", PayStatus.VERIFY_FAILED.name());
    }

    public List<PayData> queryFailureOrder(String orderNum) {
        return query("orderNum=? AND payStatus=?", orderNum, PayStatus.VERIFY_FAILED.name());
    }

    /** Paid orders that are neither verified as failed nor finished. */
    public List<PayData> queryFailureAllOrderUseToRestoreServer() {
        return query("payStatus=?", PayStatus.SUCCESS.name());
    }

    public PayData queryOrder(String orderNum) {
        List<PayData> datas = query("orderNum=?", orderNum);
        // null when the number is not stored.
        return datas.isEmpty() ? null : datas.get(0);
    }

    private List<PayData> query(String selection, String... args) {
        return read(getReadableDatabase().query(TABLE, null, selection, args, null, null, null));
    }

    private void setStatus(String fromStatus, PayStatus payStatus) {
        ContentValues values = new ContentValues();
        values.put("payStatus", payStatus.name());
        // Every row in fromStatus moves, and its fail reason is cleared.
        values.put("failReason", "");
        getWritableDatabase().update(TABLE, values, "payStatus=?", new String[]{fromStatus});
    }

    private static List<PayData> read(Cursor cursor) {
        List<PayData> datas = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                PayData data = new PayData();
                data.orderNum = cursor.getString(cursor.getColumnIndexOrThrow("orderNum"));
                data.pltOrderNum = cursor.getString(cursor.getColumnIndexOrThrow("pltOrderNum"));
                data.productId = cursor.getString(cursor.getColumnIndexOrThrow("productId"));
                data.productDesc = cursor.getString(cursor.getColumnIndexOrThrow("productDesc"));
                data.productPrice = cursor.getFloat(cursor.getColumnIndexOrThrow("productPrice"));
                datas.add(data);
            }
        } finally {
            // The cursor is closed even when getColumnIndexOrThrow throws for a missing column.
            cursor.close();
        }
        return datas;
    }
}
