package kr.rendavex.shopping;

/**
 * Destinations for in-app navigation; SHOW_ entries open a screen, GO_HOME and MY10x10 move to a
 * page.
 */
public enum NavigationTarget {
        CATEGORY, // 상품 카테고리
        SHOW_LOGIN, // 로그인 화면 열기
        SHOW_JOIN, // 회원가입 화면 열기
        SHOW_SETTING, // 설정 화면 열기
        SHOW_DELIVER, // 배송조회 화면 열기
        SHOW_RECENT_ITEM, // 최근 본 상품 화면 열기
        SHOW_SEARCH, // 상품검색 화면 열기

        GO_HOME, // 홈으로 이동
        MY10x10, // 마이텐바이텐으로 이동
        SHOW_MY_RENDAVEX2, // MY10x10 열기 전용
        SHOW_SPECIAL_SHOPE, // SPECIAL SHOPE 열기 전용

        Notice,
        BRAND,
        EVENT,
        WISH,
        PLAY,
        GIFT,
    }
