/*
 * Holds a numeric id paired with a string payload; for id 3 and data abc, toString gives id:3
 * data:abc.
 */
package im.fenqi.android.ubt.model;

public class DataItem {


    private int id;
    private String data;

    /**
     * This form leaves id at 0 and data null until the setters run.
     */
    public DataItem(){

    }

    public DataItem(int id,String data){
        this.id=id;
        this.data=data;
    }

    public String getData() {
        return data;
    }

    public int getId() {
        return id;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setId(int id) {
        this.id = id;
    }


    @Override
    public String toString(){
        return "id:"+id+" data:"+data;
    }
}
