/*
 * Base value-object type that adds nothing to BasePO beyond its own serialization ID.
 */
package cn.com.talletia.android.app.common.vo;

import cn.com.talletia.android.orm.entity.po.BasePO;

/**
 * 基础ValueObject类
 * 
 */
public class BaseVO extends BasePO {

    private static final long serialVersionUID = -3480470517011927799L;

}
