/*
 * Keeps, in one shared map, at most one Entity per Type: the game and the user that start
 * registers. set replaces any earlier entity of the same type, and the concurrent map lets threads
 * read and write without locking. Entity is an immutable record of type, guid, secret and an extra
 * chat value.
 */
package im.getsocial.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Session {
    private static final Session instance = new Session();
    /**
     * ConcurrentHashMap rejects null keys and values, so set needs a non-null entity with a
     * non-null type.
     */
    private final Map<Entity.Type, Entity> entities = new ConcurrentHashMap<Entity.Type, Entity>();

    public static Session getInstance() {
        return instance;
    }

    /**
     * Lets callers check before get, which returns null for a type never set.
     */
    public boolean has(Entity.Type type) {
        return entities.containsKey(type);
    }

    public Entity get(Entity.Type type) {
        return entities.get(type);
    }

    public void set(Entity entity) {
        entities.put(entity.getType(), entity);
    }

    public static class Entity {
        public enum Type { GAME, USER }

        private final Type type;
        private final String guid;
        private final String secret;
        // The chat password, when it differs from the secret.
        private final String terribleHackForQuickBlox;

        public Entity(Type type, String guid, String secret, String terribleHackForQuickBlox) {
            this.type = type;
            this.guid = guid;
            this.secret = secret;
            this.terribleHackForQuickBlox = terribleHackForQuickBlox;
        }

        public Type getType() {
            return type;
        }

        public String getGuid() {
            return guid;
        }

        public String getSecret() {
            return secret;
        }

        public String getTerribleHackForQuickBlox() {
            return terribleHackForQuickBlox;
        }
    }
}
