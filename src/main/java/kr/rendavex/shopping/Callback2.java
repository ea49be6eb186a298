package kr.rendavex.shopping;

interface Callback2<T1, T2> {
    void accept(T1 sender, T2 result);
}
