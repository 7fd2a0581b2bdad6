/*
 * Masks personal and card data by replacing a chosen range of characters with X for single-byte
 * characters and a full-width Ｏ otherwise. getMaskData does the replacement, and the
 * field-specific methods only choose the range. maskData picks one of them by guessing the kind of
 * data from length, digits and byte count, while maskByMethodNum picks one from the integer codes
 * declared below. maskJson applies maskByMethodNum to the keys named in a map, working on a
 * top-level copy, and can go one level into named arrays of objects.
 */
package velvelio.esunutil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaskUtil {

   /**
    * Replaces each character in [iStart, iEnd) and keeps the rest, so getMaskData("0912345678", 4,
    * 7) gives "0912XXX678". A range that is empty, starts below zero or runs past the end leaves
    * the string unchanged.
    */
   public static String getMaskData(String str, int iStart, int iEnd){
       if(str == null || iStart>=iEnd||iStart<0||iEnd>str.length()){
           return str;
       }
       String str_res = "";
       try{
           String str_mask = "";

           // 單位元組字元以"X"遮蔽, 其餘以全形"Ｏ"遮蔽
           for(int i = iStart; i < iEnd ; i++){
               // The byte count uses the platform default charset, so that charset decides whether
               // a character counts as single-byte and gets X rather than Ｏ.
               str_mask = str_mask+((str.substring(i,i+1).getBytes()).length==1?"X":"Ｏ");
           }
           str_res = str.substring(0, iStart)+str_mask+str.substring(iEnd);
       }catch(Exception e){
                str_res = str;
       }
       return str_res;
   }

   /**
    * Keeps the first iStart and last iEnd characters and masks what lies between. If the kept
    * parts meet or cover the whole string, it is returned unchanged; a 16-digit card number with
    * (4, 4) has indices 4 to 11 masked.
    */
   public static String maskDataKeep(String Data, int iStart, int iEnd){
       if(Data == null || iStart < 0 || iEnd < 0 || (iStart+iEnd) >= Data.length()){
           return Data;
       }else{
           return getMaskData(Data, iStart, Data.length() - iEnd);
       }
   }

   //================================
   // Class Method
   //================================
   public static String maskData(String data) {
       if(data == null){
           return data;
       }
       // Having fewer characters than default-charset bytes means at least one multi-byte
       // character is present. Such values go to the Chinese branch, where short values are
       // treated as names and longer ones as addresses.
       int length = data.length();
       // 含有中文資料處理
       if (length < data.getBytes().length) {
           // 姓名處理
           if (length < 5) {
               return maskName(data);
           // 地址處理(最後面數字隱碼、中文數字轉全型)
           } else {
               return maskAddr(data);
           }
       // 英數字處理
       } else {
           // AML處理
           if( length == 2) {
               return getMaskData(data, 1, 2);
           // CVV2處理
           } else if ((length == 3 || length == 4) &&
                   StringUtil.isNumber(data)) {
               return maskCVV2(data);
           // 市內電話處理
           } else if (length == 7 || length == 8) {
               return maskPhone(data);
           // 自然人 統一編號 有字母處理
           } else if (length == 10 ){
               // Ten digits are treated as a mobile number, and anything else of length ten as an
               // ID; both mask indices 4 to 6.
               return StringUtil.isNumber(data)?maskCellPhone(data):maskID(data);
           // 卡號處理
           } else if (length == 16 || length == 19 ){
               return maskCardNo(data);
           // 一般處理
           } else {
               // Any other length masks the middle third, so with 12 characters indices 4 to 7
               // become X. Non-digit values of length 3 or 4 also land here and get only index 1
               // masked.
               return getMaskData(data, length/3, 2*length/3);
           }
       }
   }

   // 統一編號遮罩
   public static String maskID(String ID) {
       return getMaskData(ID, 4, 7);
   }

   // 卡號遮罩
   public static String maskCardNo(String cardNo) {
       return maskDataKeep(cardNo, 4, 4);
   }

   // 帳號遮罩
   public static String maskAcc(String acc) {
       // An account keeps its first seven and last three characters, so at ten characters or fewer
       // it comes back unmasked.
       return maskDataKeep(acc, 7, 3);
   }

   // 行動電話遮罩
   public static String maskCellPhone(String cellPhone) {
       return getMaskData(cellPhone, 4, 7);
   }

   // CVV2遮罩
   public static String maskCVV2(String CVV2) {
       if (CVV2 == null) {
           return CVV2;
       }
       return getMaskData(CVV2, 0, CVV2.length());
   }

   // 固定電話遮罩
   public static String maskPhone(String phone) {
       if(phone == null) {
           return phone;
       }else {
           // indexOf returns -1 when there is no closing parenthesis, so "23456789" has indices 2
           // to 4 masked and becomes "23XXX789". With an area code in parentheses, the three
           // masked digits start two places after the parenthesis.
           return getMaskData(phone, phone.indexOf(")")+3,phone.indexOf(")")+6);
       }
   }

   // 自然人姓名遮罩
   public static String maskName(String name) {
       return getMaskData(name, 1, 2);
   }

   // 地址遮罩
   public static String maskAddr(String Addr) {
       if(Addr == null){
           return Addr;
       }
       // Masking starts at whichever marker appears later. When neither marker is present, both
       // indexes are -1, so index stays 0 and numerals are masked across the whole address.
       int index = 0;
       int iStreet = Addr.lastIndexOf("街");// 最後一個"街"的index
       int iRoad = Addr.lastIndexOf("路");// 最後一個"路"的index

       // 若地址字串中出現街穴
       if (iStreet > iRoad) {
           index = iStreet;
       // 若地址字串中出現路段
       } else if (iStreet < iRoad) {
           index = iRoad;
       }
       // Only the tail from the marker onward changes: ASCII digits become X, and full-width
       // digits or Chinese numerals become Ｏ, so a tail of 路12號 becomes 路XX號.
       return Addr.substring(0, index)+
                 Addr.substring(index)
                 .replaceAll("[0-9]", "X")
                 .replaceAll("[０-９一二三四五六七八九十零壹貳參肆伍陸柒捌玖拾]","Ｏ");
   }

   //1.   MaskData enum
   // [方法]maskData
   // [說明]遮蔽一般文字資料
   // [回傳] String類型 <br>
   // [參數]String
   public final static Integer MaskData = 0;
   // [方法]maskCard
   // [說明]遮蔽卡號資料
   // [回傳] String類型 <br>
   // [參數]String
   public final static Integer MaskCard = 1;
   // [方法]maskID
   // [說明]遮蔽身分證號碼資料
   // [回傳] String類型 <br>
   // [參數]String
   public final static Integer MaskID = 2;
   // [方法]maskCVV2
   // [說明]遮蔽CVV2資料
   // [回傳] String類型 <br>
   // [參數]String
   public final static Integer MaskCVV2 = 3;
   // [方法]maskName
   // [說明]遮蔽姓名
   // [回傳] String類型 <br>
   // [參數]String
   public final static Integer MaskName = 4;
   // [方法]maskCellPhone
   // [說明]遮蔽電話號碼
   // [回傳] String類型 <br>
   // [參數]String
   public final static Integer MaskCellPhone = 5;
   // [方法]maskPhone
   // [說明]遮蔽市內電話
   // [回傳] String類型 <br>
   // [參數]String
   public final static Integer MaskPhone = 6;
   // [方法]maskAcc
   // [說明]遮蔽帳號資料
   // [回傳] String類型 <br>
   // [參數]String
   public final static Integer MaskAcc = 7;
   // [方法]maskAddr
   // [說明]遮蔽地址資料
   // [回傳] String類型 <br>
   // [參數]String
   public final static Integer MaskAddr = 8;

   // [方法] maskJson
   // [說明] 將Json中每個attr, 遮罩標記為maskMap.get(attr)的值 <br>
   // [例如] MaskUtil.maskJson(jsonObj, maskMap) <br>
   // [回傳] JSONObject
   // [參數] JSONObject, HashMap <String, Integer>
   public static JSONObject maskJson(JSONObject json, HashMap<String, Integer> maskMap) {
       return maskJson(json, maskMap, null);
   }

   // [方法] maskJson
   // [說明] 將Json中每個attr, 遮罩標記為maskMap.get(attr)的值 <br>
   // [例如] MaskUtil.maskJson(jsonObj, maskMap, array) <br>
   // [回傳] JSONObject
   // [參數] JSONObject, HashMap <String, Integer>, ArrayList()
   public static JSONObject maskJson(JSONObject json, HashMap<String, Integer> maskMap, ArrayList<String> array) {
       if (json == null || maskMap == null || maskMap.size() == 0)
           return json;
       JSONObject jsonTemp;
       try {
           // Replacing values in a new object leaves the caller's top-level entries as they were.
           // If building the copy fails, the original is returned unmasked.
           jsonTemp = new JSONObject(json, JSONObject.getNames(json));
       } catch (Exception e) { return json; }
       Set<String> keySet = maskMap.keySet();
       for (String key : keySet) {
           // isNull is true both for absent keys and for JSON null, so both are skipped. Strings
           // and numbers become masked strings, and String, int and Integer arrays become String
           // arrays; values of any other type keep their value.
           if (!jsonTemp.isNull(key)) {
               try {
            if( jsonTemp.get(key) instanceof String ) {
                   jsonTemp.put(key, 
                                maskByMethodNum( StringUtil.getChineseTrim(jsonTemp.getString(key)), maskMap.get(key) ));

            } else if( jsonTemp.get(key) instanceof Number ) {
                   jsonTemp.put(key, 
                                maskByMethodNum( String.valueOf(jsonTemp.get(key)), maskMap.get(key) ));

            } else if( jsonTemp.get(key) instanceof String[] ) {
                String [] arrayObj = (String[])jsonTemp.get(key);
                String [] arrayObjTemp = new String[arrayObj.length];

                for (int i = 0, length = arrayObj.length; i < length; i ++) {
                    arrayObjTemp[i] = 
                            maskByMethodNum( StringUtil.getChineseTrim(arrayObj[i]), maskMap.get(key) );
                }
                jsonTemp.put(key, arrayObjTemp);

            } else if( jsonTemp.get(key) instanceof int[] ) {
                int [] arrayObj = (int[])jsonTemp.get(key);
                String [] arrayObjTemp = new String[arrayObj.length];

                for (int i = 0, length = arrayObj.length; i < length; i ++) {
                    arrayObjTemp[i] = 
                            maskByMethodNum( String.valueOf(arrayObj[i]), maskMap.get(key) );
                }
                jsonTemp.put(key, arrayObjTemp);

            } else if( jsonTemp.get(key) instanceof Integer[] ) {
                Integer [] arrayObj = (Integer[])jsonTemp.get(key);
                String [] arrayObjTemp = new String[arrayObj.length];

                for (int i = 0, length = arrayObj.length; i < length; i ++) {
                    arrayObjTemp[i] = 
                            maskByMethodNum( String.valueOf(arrayObj[i]), maskMap.get(key) );
                }
                jsonTemp.put(key, arrayObjTemp);

            }

               } catch(Exception e) {
                   // A failure on one key is printed, that key keeps its unmasked value, and the
                   // loop moves on to the next key.
                   e.printStackTrace();
               }

           }
       }

         // [註] 待擴充, 可以是JSONArray
         if (array != null && array.size() > 0) {
             // Each listed key that holds a JSON array is rebuilt. Each element is masked as an
             // object with the same map but no array keys, so only one level of nesting is
             // reached.
             JSONArray arrayOri = null;
             for (String arr : array) {
                     JSONArray arrayTemp = new JSONArray();
                     arrayOri = jsonTemp.optJSONArray(arr);
                 if( arrayOri != null ) {
                     for (int i = 0, length = arrayOri.length(); i < length; i ++) {
                                 try {
                         // Elements that cannot be read as JSON objects throw and are not written
                         // into the replacement array.
                         arrayTemp.put(i, maskJson(arrayOri.getJSONObject(i), maskMap, null));

                                 } catch(Exception e) { /*incase inconsistent data type*/ }
                         }
                         try {
                         jsonTemp.put(arr, arrayTemp);
                         } catch(Exception e) {}

             } 
         }
            return jsonTemp;
         }
       return jsonTemp;
   }



   /**
    * Dispatches on the codes declared above. MaskData, any unknown code and a null code all fall
    * through to the automatic detection in maskData.
    */
   private static String maskByMethodNum(String str, Integer methodNum) {
       if (str == null) return str;
       if (methodNum == MaskCard)
           return maskCardNo(str);
       if (methodNum == MaskID)
           return maskID(str);
       if (methodNum == MaskCVV2)
           return maskCVV2(str);
       if (methodNum == MaskName)
           return maskName(str);
       if (methodNum == MaskCellPhone)
           return maskCellPhone(str);
       if (methodNum == MaskPhone)
           return maskPhone(str);
       if (methodNum == MaskAcc)
           return maskAcc(str);
       if (methodNum == MaskAddr)
           return maskAddr(str);
       return maskData(str);
   }

}
