/*
 * Groups messages into urgent and normal lists, which the constructor creates empty so neither
 * starts null.
 */
package jp.co.dornevan.point.appopgw.managers.message;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageData implements Serializable {
    public ArrayList<UrgentMessage> urgents;

    public ArrayList<NormalMessage> normals;

    public MessageData() {
        urgents = new ArrayList<>();
        normals = new ArrayList<>();
    }
}
