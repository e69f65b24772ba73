/*
 * Shares one map from template id to TemplateLayout, seeded with a default layout; the nested
 * holder builds it once, when first used, as by getInstance.
 */
package app.template2;

import java.util.HashMap;

/**
 * 模板注册表（单例），提供 templateId -> TemplateLayout 的映射。
 */
public final class TemplateRegistry {
    public final HashMap<String, TemplateLayout> templates = new HashMap<>();

    public TemplateRegistry() {
        // 默认注册一个模板
        templates.put("default_template_id", new TemplateLayout());
    }

    public static TemplateRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static final class InstanceHolder {
        public static final TemplateRegistry INSTANCE = new TemplateRegistry();
    }
}
