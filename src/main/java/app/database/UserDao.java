/*
 * Reads and writes rows of a SQLite table named Users and maps each row to a UserInfo. The tree
 * loaders also wrap that UserInfo in a TreeNode, adding its level, its parent id and a selection
 * flag. Every method asks the helper for a database on each call, checks isOpen, runs one query or
 * one write, and closes any cursor it opened. updateUser and saveUser build ContentValues from a
 * UserInfo and skip null fields, while updateUserValues writes values the caller built. Lookups
 * hand back blank objects or an empty list rather than null when nothing matches.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.yw.model.TreeNode;
import com.yw.model.UserInfo;
import com.app.utils.App;

import java.util.ArrayList;
import java.util.List;

public class UserDao {
    /**
     * Set once in the constructor; no method keeps a database handle, each one asks this helper
     * for a readable or writable database when it runs.
     */
    private AppDatabaseHelper dbHelper;

    public UserDao(){
        // Needs App.getInstance() to already hold a context, so a UserDao can only be built after
        // the application object is set up.
        this.dbHelper = AppDatabaseHelper.getInstance(App.getInstance().getContext());
    }

    /**
     * Returns true as soon as the first row with this UserID is found; returns false when no row
     * matches or when the database is not open.
     */
    public boolean existsUser(int id){
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        boolean result=false;
        if (db.isOpen()){
            // The id is bound as a string argument rather than spliced into the SQL, so for id 42
            // the query runs with the single argument "42".
            String sql = "select * from Users where UserID = ?";
            String[] bindArgs = {String.valueOf(id)};
            Cursor cursor = db.rawQuery(sql, bindArgs);
            if (cursor!=null && cursor.moveToFirst()){
                result=true;
            }
            cursor.close();

        }
        return result;
    }
    /**
     * On a match, fills a UserInfo from every column and attaches it to a new TreeNode. With no
     * match, or a closed database, the TreeNode comes back exactly as its constructor left it,
     * with nothing set here.
     */
    public TreeNode loadUserItem(int id){
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        UserInfo userInfo = new UserInfo();
        TreeNode treeNode=new TreeNode();
        if (db.isOpen()){
            String sql = "select * from Users where UserID = ?";
            String[] bindArgs = {String.valueOf(id)};
            Cursor cursor = db.rawQuery(sql, bindArgs);
            if (cursor!=null && cursor.moveToFirst()){
                // Columns are looked up by name for each read, so only the column names must match
                // the table, not their order in select *.
                int userID = cursor.getInt(cursor.getColumnIndex("UserID"));
                String userName = cursor.getString(cursor.getColumnIndex("UserName"));
                String loginName = cursor.getString(cursor.getColumnIndex("LoginName"));
                String headImg = cursor.getString(cursor.getColumnIndex("HeadImg"));
                String firstName = cursor.getString(cursor.getColumnIndex("FirstName"));
                String cellPhone = cursor.getString(cursor.getColumnIndex("CellPhone"));
                String primaryEmail = cursor.getString(cursor.getColumnIndex("PrimaryEmail"));
                String address = cursor.getString(cursor.getColumnIndex("Address"));
                // The flag columns are read as text and passed to the setters unchanged, so
                // whatever string is stored (for example "1" or "0") reaches the UserInfo as is.
                String isSOS = cursor.getString(cursor.getColumnIndex("IsSOS"));
                String isVibrate = cursor.getString(cursor.getColumnIndex("IsVibrate"));
                String isOffLine = cursor.getString(cursor.getColumnIndex("IsOffLine"));
                String isLowbat = cursor.getString(cursor.getColumnIndex("IsLowbat"));
		        String isPowerOff = cursor.getString(cursor.getColumnIndex("IsPowerOff"));
                String isEnter = cursor.getString(cursor.getColumnIndex("IsEnter"));
                String isExit = cursor.getString(cursor.getColumnIndex("IsExit"));
                String isExpired = cursor.getString(cursor.getColumnIndex("IsExpired"));
                String isOpen = cursor.getString(cursor.getColumnIndex("IsOpen"));
                String isSound = cursor.getString(cursor.getColumnIndex("IsSound"));
                String isShake = cursor.getString(cursor.getColumnIndex("IsShake"));
                String isShift = cursor.getString(cursor.getColumnIndex("IsShift"));
                String parentID = cursor.getString(cursor.getColumnIndex("ParentID"));
                String isSelected = cursor.getString(cursor.getColumnIndex("IsSelected"));
                // Level and SelectionUserID are the only columns besides UserID read as numbers;
                // every other column travels as a string.
                int level = cursor.getInt(cursor.getColumnIndex("Level"));
                int selectionUserID = cursor.getInt(cursor.getColumnIndex("SelectionUserID"));

                userInfo.setUserID(userID);
                userInfo.setUserName(userName);
                userInfo.setLoginName(loginName);
                userInfo.setHeadImg(headImg);
                userInfo.setFirstName(firstName);
                userInfo.setCellPhone(cellPhone);
                userInfo.setPrimaryEmail(primaryEmail);
                userInfo.setAddress(address);
                userInfo.setIsSOS(isSOS);
                userInfo.setIsVibrate(isVibrate);
                userInfo.setIsOffLine(isOffLine);
                userInfo.setIsLowbat(isLowbat);
                userInfo.setIsPowerOff(isPowerOff);
                userInfo.setIsEnter(isEnter);
                userInfo.setIsExit(isExit);
                userInfo.setIsExpired(isExpired);
                userInfo.setIsOpen(isOpen);
                userInfo.setIsSound(isSound);
                userInfo.setIsShake(isShake);
                userInfo.setIsShift(isShift);
                userInfo.setParentID(parentID);
                userInfo.setIsSelected(isSelected);
                userInfo.setLevel(level);
                userInfo.setSelectionUserID(selectionUserID);


                // Every node built from a Users row gets type 0, the same value loadChildItems
                // assigns.
                treeNode.type=0;
                treeNode.mUserModel=userInfo;
                // Copied from the UserInfo just filled, so the node's Level and its model's level
                // start out equal.
                treeNode.Level=userInfo.getLevel();
                // ParentID is stored as text and parsed only when non-empty, so a NULL or ""
                // parent leaves treeNode.ParentID at its default. "12" becomes 12, while text that
                // is not a whole number makes Integer.valueOf throw NumberFormatException.
                if(!TextUtils.isEmpty(userInfo.getParentID())){
                    treeNode.ParentID=Integer.valueOf(userInfo.getParentID());
                }
                // Only the exact string "1" counts as selected. "true", " 1", "01" or NULL all
                // read as not selected.
                treeNode.IsSelect="1".equals(userInfo.getIsSelected());
            }
            // Reached on both the match and the no-match path, so the cursor is released either
            // way before the node is returned.
            cursor.close();
        }
        return treeNode;
    }

    /**
     * Returns one TreeNode per row whose ParentID equals parentID, sorted by UserName. Returns an
     * empty list when no row matches or the database is not open.
     */
    public List<TreeNode> loadChildItems(int parentID){
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        List<TreeNode> list=new ArrayList<>();
        if (db.isOpen()){
            // Sorting is done by SQLite, and the loop appends rows in cursor order, so the
            // returned list keeps that alphabetical order.
            String sql = "select * from Users where ParentID = ? order by UserName";
            // parentID 5 is bound as the string "5" and compared against the ParentID column.
            String[] bindArgs = {String.valueOf(parentID)};
            Cursor cursor = db.rawQuery(sql, bindArgs);
            // Each row gets its own UserInfo and TreeNode, so list entries never share state.
            while (cursor.moveToNext()){
                int userID = cursor.getInt(cursor.getColumnIndex("UserID"));
                String userName = cursor.getString(cursor.getColumnIndex("UserName"));
                String loginName = cursor.getString(cursor.getColumnIndex("LoginName"));
                String headImg = cursor.getString(cursor.getColumnIndex("HeadImg"));
                String firstName = cursor.getString(cursor.getColumnIndex("FirstName"));
                String cellPhone = cursor.getString(cursor.getColumnIndex("CellPhone"));
                String primaryEmail = cursor.getString(cursor.getColumnIndex("PrimaryEmail"));
                String address = cursor.getString(cursor.getColumnIndex("Address"));
                String isSOS = cursor.getString(cursor.getColumnIndex("IsSOS"));
                String isVibrate = cursor.getString(cursor.getColumnIndex("IsVibrate"));
                String isOffLine = cursor.getString(cursor.getColumnIndex("IsOffLine"));
                String isLowbat = cursor.getString(cursor.getColumnIndex("IsLowbat"));
		        String isPowerOff = cursor.getString(cursor.getColumnIndex("IsPowerOff"));
                String isEnter = cursor.getString(cursor.getColumnIndex("IsEnter"));
                String isExit = cursor.getString(cursor.getColumnIndex("IsExit"));
                String isExpired = cursor.getString(cursor.getColumnIndex("IsExpired"));
                String isOpen = cursor.getString(cursor.getColumnIndex("IsOpen"));
                String isSound = cursor.getString(cursor.getColumnIndex("IsSound"));
                String isShake = cursor.getString(cursor.getColumnIndex("IsShake"));
                String isShift = cursor.getString(cursor.getColumnIndex("IsShift"));
                // Named with a trailing underscore because a local variable may not reuse the name
                // of the method parameter parentID in Java.
                String parentID_ = cursor.getString(cursor.getColumnIndex("ParentID"));
                String isSelected = cursor.getString(cursor.getColumnIndex("IsSelected"));
                int level = cursor.getInt(cursor.getColumnIndex("Level"));
                int selectionUserID = cursor.getInt(cursor.getColumnIndex("SelectionUserID"));

                UserInfo userInfo = new UserInfo();
                userInfo.setUserID(userID);
                userInfo.setUserName(userName);
                userInfo.setLoginName(loginName);
                userInfo.setHeadImg(headImg);
                userInfo.setFirstName(firstName);
                userInfo.setCellPhone(cellPhone);
                userInfo.setPrimaryEmail(primaryEmail);
                userInfo.setAddress(address);
                userInfo.setIsSOS(isSOS);
                userInfo.setIsVibrate(isVibrate);
                userInfo.setIsOffLine(isOffLine);
                userInfo.setIsLowbat(isLowbat);
                userInfo.setIsPowerOff(isPowerOff);
                userInfo.setIsEnter(isEnter);
                userInfo.setIsExit(isExit);
                userInfo.setIsExpired(isExpired);
                userInfo.setIsOpen(isOpen);
                userInfo.setIsSound(isSound);
                userInfo.setIsShake(isShake);
                userInfo.setIsShift(isShift);
                userInfo.setParentID(parentID_);
                userInfo.setIsSelected(isSelected);
                userInfo.setLevel(level);
                userInfo.setSelectionUserID(selectionUserID);

                // Each node is mapped exactly as in loadUserItem: type 0, level copied, parent
                // parsed only when non-empty.
                TreeNode treeNode=new TreeNode();
                treeNode.type=0;
                treeNode.mUserModel=userInfo;
                treeNode.Level=userInfo.getLevel();
                if(!TextUtils.isEmpty(userInfo.getParentID())){
                    treeNode.ParentID=Integer.valueOf(userInfo.getParentID());
                }
                // Same rule as in loadUserItem: only the exact text "1" marks the node as
                // selected.
                treeNode.IsSelect="1".equals(userInfo.getIsSelected());
                list.add(treeNode);
            }
            // Closed after the loop has read every row; the list already holds its own UserInfo
            // objects, so they stay usable after the cursor is gone.
            cursor.close();
        }
        return list;

    }

    /**
     * Like loadUserItem, this returns a blank UserInfo instead of null when no row matches.
     */
    public UserInfo loadUser(int userID){
        // Returns the plain model without a TreeNode; the column mapping matches loadUserItem
        // field for field.
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
       UserInfo userInfo = new UserInfo();
        if (db.isOpen()){
            String sql = "select * from Users where UserID = ?";
            String[] bindArgs = {String.valueOf(userID)};
            Cursor cursor = db.rawQuery(sql, bindArgs);
            if (cursor!=null && cursor.moveToFirst()){
                // The trailing underscore keeps this local from clashing with the parameter
                // userID.
                int userID_ = cursor.getInt(cursor.getColumnIndex("UserID"));
                String userName = cursor.getString(cursor.getColumnIndex("UserName"));
                String loginName = cursor.getString(cursor.getColumnIndex("LoginName"));
                String headImg = cursor.getString(cursor.getColumnIndex("HeadImg"));
                String firstName = cursor.getString(cursor.getColumnIndex("FirstName"));
                String cellPhone = cursor.getString(cursor.getColumnIndex("CellPhone"));
                String primaryEmail = cursor.getString(cursor.getColumnIndex("PrimaryEmail"));
                String address = cursor.getString(cursor.getColumnIndex("Address"));
                String isSOS = cursor.getString(cursor.getColumnIndex("IsSOS"));
                String isVibrate = cursor.getString(cursor.getColumnIndex("IsVibrate"));
                String isOffLine = cursor.getString(cursor.getColumnIndex("IsOffLine"));
                String isLowbat = cursor.getString(cursor.getColumnIndex("IsLowbat"));
                String isPowerOff = cursor.getString(cursor.getColumnIndex("IsPowerOff"));
                String isEnter = cursor.getString(cursor.getColumnIndex("IsEnter"));
                String isExit = cursor.getString(cursor.getColumnIndex("IsExit"));
                String isExpired = cursor.getString(cursor.getColumnIndex("IsExpired"));
                String isOpen = cursor.getString(cursor.getColumnIndex("IsOpen"));
                String isSound = cursor.getString(cursor.getColumnIndex("IsSound"));
                String isShake = cursor.getString(cursor.getColumnIndex("IsShake"));
                String isShift = cursor.getString(cursor.getColumnIndex("IsShift"));
                String parentID = cursor.getString(cursor.getColumnIndex("ParentID"));
                String isSelected = cursor.getString(cursor.getColumnIndex("IsSelected"));
                int level = cursor.getInt(cursor.getColumnIndex("Level"));
                int selectionUserID = cursor.getInt(cursor.getColumnIndex("SelectionUserID"));

               userInfo.setUserID(userID_);
                userInfo.setUserName(userName);
                userInfo.setLoginName(loginName);
                userInfo.setHeadImg(headImg);
                userInfo.setFirstName(firstName);
                userInfo.setCellPhone(cellPhone);
                userInfo.setPrimaryEmail(primaryEmail);
                userInfo.setAddress(address);
                userInfo.setIsSOS(isSOS);
                userInfo.setIsVibrate(isVibrate);
                userInfo.setIsOffLine(isOffLine);
                userInfo.setIsLowbat(isLowbat);
                userInfo.setIsPowerOff(isPowerOff);
                userInfo.setIsEnter(isEnter);
                userInfo.setIsExit(isExit);
                userInfo.setIsExpired(isExpired);
                userInfo.setIsOpen(isOpen);
                userInfo.setIsSound(isSound);
                userInfo.setIsShake(isShake);
                userInfo.setIsShift(isShift);
                userInfo.setParentID(parentID);
                userInfo.setIsSelected(isSelected);
                userInfo.setLevel(level);
                userInfo.setSelectionUserID(selectionUserID);

              }
            cursor.close();
        }
        return userInfo;
    }
    /**
     * The WHERE clause uses the UserID argument, but the UserID column is also set from userInfo.
     * For example, updateUser(5, info whose id is 7) rewrites row 5 so its UserID becomes 7.
     */
    public void updateUser(int UserID,UserInfo userInfo){
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("UserID",userInfo.getUserID());
        // A null field is left out of the values, so that column keeps its stored value; this
        // method cannot set a string column to NULL.
        if (userInfo.getUserName()!=null) values.put("UserName", userInfo.getUserName());
        if (userInfo.getLoginName()!=null) values.put("LoginName", userInfo.getLoginName());
        if (userInfo.getHeadImg()!=null) values.put("HeadImg", userInfo.getHeadImg());
        if (userInfo.getFirstName()!=null) values.put("FirstName", userInfo.getFirstName());
        if (userInfo.getCellPhone()!=null) values.put("CellPhone", userInfo.getCellPhone());
        if (userInfo.getPrimaryEmail()!=null) values.put("PrimaryEmail", userInfo.getPrimaryEmail());
        if (userInfo.getAddress()!=null) values.put("Address", userInfo.getAddress());
        if (userInfo.getIsSOS()!=null) values.put("IsSOS", userInfo.getIsSOS());
        if (userInfo.getIsVibrate()!=null) values.put("IsVibrate", userInfo.getIsVibrate());
        if (userInfo.getIsOffLine()!=null) values.put("IsOffLine", userInfo.getIsOffLine());
        if (userInfo.getIsLowbat()!=null) values.put("IsLowbat", userInfo.getIsLowbat());
        if (userInfo.getIsPowerOff()!=null) values.put("IsPowerOff", userInfo.getIsPowerOff());
        if (userInfo.getIsEnter()!=null) values.put("IsEnter", userInfo.getIsEnter());
        if (userInfo.getIsExit()!=null) values.put("IsExit", userInfo.getIsExit());
        if (userInfo.getIsExpired()!=null) values.put("IsExpired", userInfo.getIsExpired());
        if (userInfo.getIsOpen()!=null) values.put("IsOpen", userInfo.getIsOpen());
        if (userInfo.getIsSound()!=null) values.put("IsSound", userInfo.getIsSound());
        if (userInfo.getIsShake()!=null) values.put("IsShake", userInfo.getIsShake());
        if (userInfo.getIsShift()!=null) values.put("IsShift", userInfo.getIsShift());
        if (userInfo.getParentID()!=null) values.put("ParentID", userInfo.getParentID());
        if (userInfo.getIsSelected()!=null) values.put("IsSelected", userInfo.getIsSelected());
        // Level is written every time, unlike the string fields, so whatever getLevel returns
        // replaces the stored level.
        values.put("Level", userInfo.getLevel());
        // Zero counts as "not set", so the stored SelectionUserID is kept when the model holds 0,
        // and this method can never write 0 into that column.
        if (userInfo.getSelectionUserID()!=0)
            values.put("SelectionUserID", userInfo.getSelectionUserID());

        // The values are built before the open check, but if the database is not open nothing is
        // written. The number of rows update reports is not returned, so a UserID with no row
        // changes nothing and the caller is not told.
        if (db.isOpen()){
            db.update("Users", values, "UserID = ?", new String[]{String.valueOf(UserID)});
        }
    }
    /**
     * For partial updates where the caller chooses the columns; every key in values must be a
     * column of Users, and only rows with this UserID are touched.
     */
    public void updateUserValues(int userID,ContentValues values){
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        if (db.isOpen()){
            db.update("Users", values, "UserID = ?", new String[]{String.valueOf(userID)});
        }
    }
    /**
     * A null WHERE clause deletes every row in Users; the table itself remains.
     */
    public void deleteAllUsers(){
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        if (db.isOpen()){
            db.delete("Users", null, null);
        }
    }

    /**
     * Inserts the user, or uses SQLite REPLACE semantics when the new row conflicts with a unique
     * constraint: the conflicting row is deleted and a new one inserted. Unlike updateUser,
     * columns skipped here because they are null do not keep their old values; they take the
     * column defaults.
     */
    public void saveUser(UserInfo userInfo){
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // UserID is always included, so the row written carries the model's id even when no other
        // field is set.
        values.put("UserID",userInfo.getUserID());
        if (userInfo.getUserName()!=null) values.put("UserName", userInfo.getUserName());
        if (userInfo.getLoginName()!=null) values.put("LoginName", userInfo.getLoginName());
        if (userInfo.getHeadImg()!=null) values.put("HeadImg", userInfo.getHeadImg());
        if (userInfo.getFirstName()!=null) values.put("FirstName", userInfo.getFirstName());
        if (userInfo.getCellPhone()!=null) values.put("CellPhone", userInfo.getCellPhone());
        if (userInfo.getPrimaryEmail()!=null) values.put("PrimaryEmail", userInfo.getPrimaryEmail());
        if (userInfo.getAddress()!=null) values.put("Address", userInfo.getAddress());
        if (userInfo.getIsSOS()!=null) values.put("IsSOS", userInfo.getIsSOS());
        if (userInfo.getIsVibrate()!=null) values.put("IsVibrate", userInfo.getIsVibrate());
        if (userInfo.getIsOffLine()!=null) values.put("IsOffLine", userInfo.getIsOffLine());
        if (userInfo.getIsLowbat()!=null) values.put("IsLowbat", userInfo.getIsLowbat());
        if (userInfo.getIsPowerOff()!=null) values.put("IsPowerOff", userInfo.getIsPowerOff());
        if (userInfo.getIsEnter()!=null) values.put("IsEnter", userInfo.getIsEnter());
        if (userInfo.getIsExit()!=null) values.put("IsExit", userInfo.getIsExit());
        if (userInfo.getIsExpired()!=null) values.put("IsExpired", userInfo.getIsExpired());
        if (userInfo.getIsOpen()!=null) values.put("IsOpen", userInfo.getIsOpen());
        if (userInfo.getIsSound()!=null) values.put("IsSound", userInfo.getIsSound());
        if (userInfo.getIsShake()!=null) values.put("IsShake", userInfo.getIsShake());
        if (userInfo.getIsShift()!=null) values.put("IsShift", userInfo.getIsShift());
        if (userInfo.getParentID()!=null) values.put("ParentID", userInfo.getParentID());
        if (userInfo.getIsSelected()!=null) values.put("IsSelected", userInfo.getIsSelected());
        // As in updateUser, Level is always written, and SelectionUserID is written only when it
        // is non-zero.
        values.put("Level",userInfo.getLevel());
        if (userInfo.getSelectionUserID()!=0)
            values.put("SelectionUserID",userInfo.getSelectionUserID());

        if (db.isOpen()){
            // replace returns the new row id, or -1 on error, and this method discards that
            // result, so callers get no signal either way.
            db.replace("Users",null,values);
        }
    }

}
