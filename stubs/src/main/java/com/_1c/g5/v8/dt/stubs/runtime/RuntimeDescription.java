/* Stand-in (stubs/): reads the session description of the stand-in runtime; the format is at the top of RuntimeTarget. */
package com._1c.g5.v8.dt.stubs.runtime;

import com._1c.g5.v8.dt.debug.core.model.values.BslValueType;
import com._1c.g5.v8.dt.debug.model.area.AreaFactory;
import com._1c.g5.v8.dt.debug.model.area.DebugAreaInfo;
import com._1c.g5.v8.dt.debug.model.area.DebugAreaUserInfo;
import com._1c.g5.v8.dt.debug.model.base.data.DebugTargetType;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com._1c.g5.v8.dt.stubs.StubsPlugin;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The sessions a debug server serves, as the description file tells them.
 */
final class RuntimeDescription
{
    record Session(String name, List<ThreadData> threads)
    {
    }

    record ThreadData(String name, List<Stop> stops)
    {
    }

    /** Where a thread stops, reached {@code delay} milliseconds after it was resumed. */
    record Stop(long delay, List<FrameData> frames)
    {
    }

    /** A frame; moduleVariables and moduleProperties are null when the module has none. */
    record FrameData(String module, int line, String signature, String name, boolean enabled, boolean fantom,
        Map<String, Node> locals, Map<String, Node> moduleVariables, Map<String, Node> moduleProperties)
    {
    }

    final String version;
    final ScriptVariant scriptVariant;
    /** The debug server's password, null when it asks for none. */
    final String password;
    final List<DebugAreaInfo> areas = new ArrayList<>();
    final String activeArea;
    final List<Session> sessions = new ArrayList<>();

    private RuntimeDescription(JsonObject root)
    {
        // A description without a version reports this fixed one, where a running platform reports
        // its own version.
        version = string(root, "version", "8.3.21.1000"); //$NON-NLS-1$ //$NON-NLS-2$
        scriptVariant = ScriptVariant.valueOf(string(root, "scriptVariant", "ENGLISH")); //$NON-NLS-1$ //$NON-NLS-2$
        password = string(root, "password", null); //$NON-NLS-1$
        activeArea = string(root, "activeArea", null); //$NON-NLS-1$
        for (JsonElement area : array(root, "areas")) //$NON-NLS-1$
        {
            areas.add(area(area.getAsJsonObject()));
        }
        for (JsonElement session : array(root, "sessions")) //$NON-NLS-1$
        {
            List<ThreadData> threads = new ArrayList<>();
            for (JsonElement thread : array(session.getAsJsonObject(), "threads")) //$NON-NLS-1$
            {
                List<Stop> stops = new ArrayList<>();
                for (JsonElement stop : array(thread.getAsJsonObject(), "stops")) //$NON-NLS-1$
                {
                    List<FrameData> frames = new ArrayList<>();
                    for (JsonElement frame : array(stop.getAsJsonObject(), "frames")) //$NON-NLS-1$
                    {
                        frames.add(frame(frame.getAsJsonObject()));
                    }
                    JsonElement delay = stop.getAsJsonObject().get("delay"); //$NON-NLS-1$
                    stops.add(new Stop(delay == null ? 0 : delay.getAsLong(), frames));
                }
                threads.add(new ThreadData(string(thread.getAsJsonObject(), "name", "Thread"), stops)); //$NON-NLS-1$ //$NON-NLS-2$
            }
            sessions.add(new Session(string(session.getAsJsonObject(), "name", "Session"), threads)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** Reads the description file; a missing, unreadable or malformed file is a CoreException. */
    static RuntimeDescription read(String file) throws CoreException
    {
        if (file == null)
        {
            throw error("No session description: start the IDE with -D" + RuntimeTarget.DESCRIPTION_PROPERTY //$NON-NLS-1$
                + "=FILE", null); //$NON-NLS-1$
        }
        try (Reader reader = Files.newBufferedReader(Path.of(file), StandardCharsets.UTF_8))
        {
            return new RuntimeDescription(JsonParser.parseReader(reader).getAsJsonObject());
        }
        catch (Exception e)
        {
            throw error("Cannot read the session description " + file + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    static CoreException error(String message, Throwable cause)
    {
        return new CoreException(new Status(IStatus.ERROR, StubsPlugin.ID, message, cause));
    }

    private FrameData frame(JsonObject frame)
    {
        return new FrameData(string(frame, "module", null), frame.get("line").getAsInt(), //$NON-NLS-1$ //$NON-NLS-2$
            string(frame, "signature", ""), string(frame, "name", ""), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            !frame.has("enabled") || frame.get("enabled").getAsBoolean(), //$NON-NLS-1$ //$NON-NLS-2$
            frame.has("fantom") && frame.get("fantom").getAsBoolean(), //$NON-NLS-1$ //$NON-NLS-2$
            variables(frame, "locals", new LinkedHashMap<>()), variables(frame, "moduleVariables", null), //$NON-NLS-1$ //$NON-NLS-2$
            variables(frame, "moduleProperties", null)); //$NON-NLS-1$
    }

    private Map<String, Node> variables(JsonObject owner, String key, Map<String, Node> absent)
    {
        if (!owner.has(key))
        {
            return absent;
        }
        Map<String, Node> result = new LinkedHashMap<>();
        owner.getAsJsonObject(key).entrySet().forEach(entry -> result.put(entry.getKey(), value(entry.getValue())));
        return result;
    }

    /** A value: JSON null, true/false, a number or a string, or an object with "type" and what it holds. */
    private Node value(JsonElement json)
    {
        if (json.isJsonNull())
        {
            return Node.of(BslValueType.UNDEDINED, scriptVariant);
        }
        if (json.isJsonPrimitive())
        {
            if (json.getAsJsonPrimitive().isBoolean())
            {
                return Node.primitive(json.getAsBoolean(), scriptVariant);
            }
            return Node.primitive(json.getAsJsonPrimitive().isNumber() ? json.getAsBigDecimal() : json.getAsString(),
                scriptVariant);
        }
        JsonObject object = json.getAsJsonObject();
        String type = object.get("type").getAsString(); //$NON-NLS-1$
        JsonElement value = object.get("value"); //$NON-NLS-1$
        Object primitive = value == null ? null : value.getAsString();
        switch (Node.kindOf(type))
        {
        case BOOLEAN:
            primitive = value.getAsBoolean();
            break;
        case NUMBER:
            primitive = value.getAsBigDecimal();
            break;
        case DATE:
            primitive = Date.from(LocalDateTime.parse(value.getAsString()).atZone(ZoneId.systemDefault()).toInstant());
            break;
        case UNDEDINED:
        case NULL:
            primitive = null;
            break;
        default:
            break;
        }
        List<Node> elements = null;
        if (object.has("elements")) //$NON-NLS-1$
        {
            elements = new ArrayList<>();
            for (JsonElement element : object.getAsJsonArray("elements")) //$NON-NLS-1$
            {
                elements.add(value(element));
            }
        }
        Node node = new Node(type, primitive, elements, object.has("enum") && object.get("enum").getAsBoolean(), //$NON-NLS-1$ //$NON-NLS-2$
            object.has("readOnly") && object.get("readOnly").getAsBoolean()); //$NON-NLS-1$ //$NON-NLS-2$
        Map<String, Node> fields = variables(object, "fields", null); //$NON-NLS-1$
        if (fields != null)
        {
            node.fields.putAll(fields);
        }
        return node;
    }

    private static DebugAreaInfo area(JsonObject json)
    {
        DebugAreaInfo area = AreaFactory.eINSTANCE.createDebugAreaInfo();
        area.setName(string(json, "name", "")); //$NON-NLS-1$ //$NON-NLS-2$
        for (JsonElement type : array(json, "targetTypes")) //$NON-NLS-1$
        {
            area.getTargetType().add(DebugTargetType.valueOf(type.getAsString()));
        }
        for (JsonElement user : array(json, "users")) //$NON-NLS-1$
        {
            DebugAreaUserInfo info = AreaFactory.eINSTANCE.createDebugAreaUserInfo();
            info.setName(user.getAsString());
            area.getUserInfo().add(info);
        }
        area.setUseMaskOfTargetTypes(!area.getTargetType().isEmpty());
        area.setUseMaskOfUsers(!area.getUserInfo().isEmpty());
        return area;
    }

    private static JsonArray array(JsonObject owner, String key)
    {
        return owner.has(key) ? owner.getAsJsonArray(key) : new JsonArray();
    }

    private static String string(JsonObject owner, String key, String absent)
    {
        return owner.has(key) && !owner.get(key).isJsonNull() ? owner.get(key).getAsString() : absent;
    }
}
