/*
 * An AWT event that carries an id and an associated object, which can be read back through getPos
 * and getID.
 */
package BraroRen;

import java.awt.Event;

public class WPUpdateEvent extends Event {
            
            Object pos;
            int id;
            
            public WPUpdateEvent(Object target, int id, Object pos) {
                super(target,id,pos);
                this.pos = pos;
                // This field hides Event's own id; the super call sets that one to the same value.
                this.id = id;
            }
            
            public Object getPos() { return pos; }
            public int getID() { return id; }
        }
