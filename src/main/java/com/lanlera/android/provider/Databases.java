package com.lanlera.android.provider;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库集合类，提供此类为各表对应的数据库提供对外接口
 *
 */
public class Databases
{
    private static Map<Integer, IDatabase> sDatabasesMap = new HashMap<Integer, IDatabase>();
    private static Uris sReaderUris = Uris.getInstance();

    public static IDatabase getDatabase(Uri url)
    {
        /* 每次匹配地址，以便找出对应的数据库 */
        int code = sReaderUris.match(url);
        // -1 means no URI pattern matched.
        if (code == -1)
        {
            return null;
        }

        /* 已为如前找到，可直接返回，否则，要另外找一找是否适合某数据库 */
        IDatabase database = sDatabasesMap.get(code);
        if (database == null)
        {
            // Each table's database is created once and stored under both of its codes, so list
            // and single-row URIs share one instance. Unknown codes return null and cache nothing.
            switch (code)
            {
                // 账户表
                case 21:
                case 22:
                    database = new AccountDatabase();
                    sDatabasesMap.put(21, database);
                    sDatabasesMap.put(22, database);
                    break;
                
                // 统计表
                case 11:
                case 12:
                    database = new AnalysisDatabase();
                    sDatabasesMap.put(11, database);
                    sDatabasesMap.put(12, database);
                    break;
                
                // 消息表
                case 31:
                case 32:
                    database = new MessageDatabase();
                    sDatabasesMap.put(31, database);
                    sDatabasesMap.put(32, database);
                    break;
                    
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
