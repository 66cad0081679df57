package com.vellerel.landiclassplatform.widgets;

/**
 * 老师选择相关界面的公共操作：选择面板的关闭按钮被点击
 */
public interface IViewTeacherChoose {

    void closeButtonClick();
}
