package velvelio.esunutil.echo;

import org.json.JSONObject;

/**
 * 檢查執行 job
 * 
 *
 */
public interface CheckJob {
	
	/**
	 * Interface fields are implicitly public static final, so implementers share these two status
	 * strings.
	 */
	public final String success = "OK";
	public final String fail = "ER";
	
	/**
	 * 執行檢查工作項目
	 * @return 檢查結果
	 */
	public JSONObject doCheck();
	
}
