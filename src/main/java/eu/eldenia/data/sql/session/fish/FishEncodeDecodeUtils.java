package eu.eldenia.data.sql.session.fish;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util class which encode and decode a list of fish
 */
public final class FishEncodeDecodeUtils {

    public static final FishEncodeDecodeUtils INSTANCE = new FishEncodeDecodeUtils();

    private FishEncodeDecodeUtils() {
    }

    /**
     * Encodes a list of {@link FishEntity} into byte array
     *
     * @param data fish data
     * @return {@code byte[]} if list is not empty and encoding succeed, in other case - {@code null}
     */
    public static byte[] encode(List<FishEntity> data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(arrayOutputStream);
        try {
            byte bytes = 1;
            dataOutputStream.writeByte(bytes);
            int length = data.size();
            FishEntity entity = null;
            for (int i = 0; i < length; i++) {
                entity = data.get(i);
                dataOutputStream.writeByte(entity.getSpecies());
                short pos = (short) (entity.getLength() * 100);
                dataOutputStream.writeShort(pos);
            }
            dataOutputStream.flush();
            return arrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return null;
    }

    /**
     * Decodes {@code byte[]} into list of {@link FishEntity}. An unsupported format version
     * is reported and leaves the list empty.
     *
     * @param array fish data
     * @return a {@code new list}, if {@code array} is {@code null} or empty, otherwise the decoded list {@link FishEntity}
     */
    public static List<FishEntity> decodeBinary(byte[] array) {
        ArrayList<FishEntity> fishList = new ArrayList<>();
        if (array == null || array.length == 0) {
            return fishList;
        }
        ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(array);
        DataInputStream inputStream = new DataInputStream(arrayInputStream);
        try {
            int version = inputStream.read();
            if (version == 1) {
                while (inputStream.available() > 0) {
                    int species = inputStream.read();
                    short length = inputStream.readShort();
                    FishEntity fishEntity = new FishEntity(species, length);
                    fishList.add(fishEntity);
                }
            } else {
                throw new IllegalArgumentException("Fish format: " + version + " is not supported! \n" +
                        "This class accepts only 1 version encoding/decoding data format");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return fishList;
    }

    /**
     * Decodes {@code JSON string} into list of {@link FishEntity} if {@code json} is not {@code null},
     * in other case an empty list will be returned
     *
     * @param json fish data string as JSONArray
     * @return list {@link FishEntity} with the entries parsed before any parse failure
     */
    public static List<FishEntity> decodeJson(String json) {
        ArrayList<FishEntity> fishList = new ArrayList<>();
        if (json == null) {
            return fishList;
        }
        try {
            JSONArray jsonArray = new JSONArray(json);
            int size = jsonArray.length();
            FishEntity entity;
            JSONObject jsonObject;
            for (int i = 0; i < size; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                float depth = (float) jsonObject.getDouble("depth");
                int species = jsonObject.getInt("size");
                entity = new FishEntity(species, depth);
                fishList.add(entity);
            }
        } catch (JSONException e) {
            //unable to parse json
        }
        return fishList;
    }
}
