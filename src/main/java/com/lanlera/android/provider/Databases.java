/*
 * Maps a content URI to the IDatabase that serves its table, creating each database object on
 * first use and caching it by URI match code. A list code and its item code share one instance,
 * and a URI that matches no known code yields null.
 */
package com.lanlera.android.provider;

import android.content.UriMatcher;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库集合类，提供此类为各表对应的数据库提供对外接口
 *
 */
public class Databases
{
    /**
     * Static cache keyed by match code; entries are never removed.
     */
    private static Map<Integer, IDatabase> sDatabasesMap = new HashMap<Integer, IDatabase>();
    private static Uris sReaderUris = Uris.getInstance();

    public static IDatabase getDatabase(Uri url)
    {
        /* 每次匹配地址，以便找出对应的数据库 */
        int code = sReaderUris.match(url);
        if (code == UriMatcher.NO_MATCH)
        {
            return null;
        }

        /* 已为如前找到，可直接返回，否则，要另外找一找是否适合某数据库 */
        IDatabase database = sDatabasesMap.get(code);
        if (database == null)
        {
            switch (code)
            {
                // 账户表
                case Uris.ACCOUNT_CODE:
                case Uris.ACCOUNT_ITEM_CODE:
                    database = new AccountDatabase();
                    // Registers both codes at once so the sibling URI later reuses this instance
                    // instead of creating a second one.
                    sDatabasesMap.put(Uris.ACCOUNT_CODE, database);
                    sDatabasesMap.put(Uris.ACCOUNT_ITEM_CODE, database);
                    break;
                
                // 统计表
                case Uris.ANALYSIS_CODE:
                case Uris.ANALYSIS_ITEM_CODE:
                    database = new AnalysisDatabase();
                    sDatabasesMap.put(Uris.ANALYSIS_CODE, database);
                    sDatabasesMap.put(Uris.ANALYSIS_ITEM_CODE, database);
                    break;
                
                // 消息表
                case Uris.MESSAGE_CODE:
                case Uris.MESSAGE_ITEM_CODE:
                    database = new MessageDatabase();
                    sDatabasesMap.put(Uris.MESSAGE_CODE, database);
                    sDatabasesMap.put(Uris.MESSAGE_ITEM_CODE, database);
                    break;
                    
                // A matched code with no case here leaves database null, so the caller gets null.
                default:
                    break;
            }
        }
        
        return database;
    }

    private Databases()
    {
    }
}
