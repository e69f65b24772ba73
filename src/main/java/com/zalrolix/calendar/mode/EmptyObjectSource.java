package com.zalrolix.calendar.mode;

import sq.b0_2;

/**
 * Each subscription receives a new, distinct Object instance.
 */
public final class EmptyObjectSource implements fq.p_2<Object> {
    @Override
    public final void a(b0_2.a_2 emitter) {
        emitter.c(new Object());
        emitter.a();
    }
}
