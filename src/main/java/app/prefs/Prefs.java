/*
 * Wraps Android SharedPreferences in a chainable editor: open uses a fixed default file and
 * openNamed uses a file the caller names, both in private mode. Puts are staged in the one editor
 * made at construction and reach storage only when commit is called. Objects are stored as Gson
 * JSON strings and read back by class.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class Prefs {

    public static PrefsEditor open(Context context)
    {
        return new PrefsEditor(context);
    }

    public static PrefsEditor openNamed(Context context,String name)
    {
        return new PrefsEditor(context,name);
    }

    public static class PrefsEditor
    {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        public PrefsEditor(Context context)
        {
            this.prefs = context.getSharedPreferences("EasyPreferencePref",Context.MODE_PRIVATE);
            this.editor = this.prefs.edit();
        }

        public PrefsEditor(Context context, String name)
        {
            this.prefs=context.getSharedPreferences(name,Context.MODE_PRIVATE);
            this.editor = this.prefs.edit();
        }


        public PrefsEditor putLong(String key,long value){
            this.editor.putLong(key,value);
            return this;
        }



        /**
         * Gson turns the object's fields into a JSON string stored under key; getObject reverses
         * this with the class the caller passes.
         */
        public PrefsEditor putObject(String key,Object object)
        {
            Gson jsonHelper = new Gson();
            this.editor.putString(key, jsonHelper.toJson(object));
            return this;
        }



        public long getLong(String key,long defvalue){

            return this.prefs.getLong(key,defvalue);
        }



        public<T> T getObject(String key, Class<T> type)
        {
            // Returns null when the key was never stored; a key that is present is parsed as JSON
            // into the requested type.
            if(this.prefs.contains(key))
            {
                String json = this.prefs.getString(key,"");
                Gson jsonHelper = new Gson();
                Object object = jsonHelper.fromJson(json,type);
                return (T) object;
            }
            return null;
        }






        /**
         * Writes the staged changes synchronously through Editor.commit; without this call putLong
         * and putObject have no lasting effect. The same editor can still take more puts
         * afterwards.
         */
        public PrefsEditor commit()
        {
            this.editor.commit();
            return this;
        }
    }
}
