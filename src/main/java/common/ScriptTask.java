package common;

public class ScriptTask {
    public final String script;
    public final boolean whenVisible;

    public ScriptTask(String script, boolean whenVisible) {
        this.script = script;
        this.whenVisible = whenVisible;
    }
}
