/*
 * Holds a bill's due date and amounts, whether a customized repayment is allowed and the reason if
 * not, the withholding date, and the deduction rules, all read from a JSON object.
 * initByJsonObject sets only the fields whose key is present. Absent keys keep their earlier
 * values or Java defaults, so repeated calls merge.
 */
package im.fenqi.android.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepaymentInfo
{
	private long payDate;					// 账单应还款时间
	private double totalPayment;			// 账单应还款额
	private double minRepayment;			// 可自定义还款最低还款额
	private boolean repaymentCustomizationOnEnable;		// 是否能够自定义还款
	private String repaymentDisableReason;				// 未能自定义还款原因信息
	private double customizedRepayment;					// 自定义还款额
	private long withOldDate;								// 代扣时间
	private List<String> deductionsRuleList;			// 代扣规则


	public double getCustomizedRepayment()
	{
		return customizedRepayment;
	}

	public List<String> getDeductionsRuleList()
	{
		return deductionsRuleList;
	}

	public double getMinRepayment()
	{
		return minRepayment;
	}

	public long getPayDate()
	{
		return payDate;
	}

	public String getRepaymentDisableReson()
	{
		return repaymentDisableReason;
	}

	public double getTotalPayment()
	{
		return totalPayment;
	}

	public long getWithOldDate()
	{
		return withOldDate;
	}

	/**
	 * Some keys differ from the field names: totalRepayment fills totalPayment,
	 * repaymentCustomizationEnable fills repaymentCustomizationOnEnable, and witholdDate fills
	 * withOldDate. With the org.json opt getters, a present key whose value cannot be converted
	 * gives NaN for doubles, 0 for longs and false for booleans.
	 */
	public void initByJsonObject(JSONObject object)
	{
		if (object.has("payDate"))
		{
			setPayDate(object.optLong("payDate"));
		}
		if (object.has("totalRepayment"))
		{
			setTotalPayment(object.optDouble("totalRepayment"));
		}

		if (object.has("minRepayment"))
		{
			setMinRepayment(object.optDouble("minRepayment"));
		}

		if (object.has("repaymentCustomizationEnable"))
		{
			setRepaymentCustomizationOnEnable(object.optBoolean("repaymentCustomizationEnable"));
		}
		if (object.has("repaymentDisableReason"))
		{
			setRepaymentDisableReson(object.optString("repaymentDisableReason"));
		}
		if (object.has("customizedRepayment"))
		{
			setCustomizedRepayment(object.optDouble("customizedRepayment"));
		}

		if (object.has("witholdDate"))
		{
			setWithOldDate(object.optLong("witholdDate"));
		}

		if (object.has("deductionsRule"))
		{
			// If the value is not an array, the existing list is left unchanged. Each array entry
			// is read as text through optString.
			JSONArray array = object.optJSONArray("deductionsRule");
			List<String> list = new ArrayList<String>();
			if (array != null)
			{
				for (int i = 0; i < array.length(); i++)
				{
					list.add(array.optString(i));
				}
				setDeductionsRuleList(list);
			}
		}
	}

	public boolean isRepaymentCustomizationOnEnable()
	{
		return repaymentCustomizationOnEnable;
	}

	public void setCustomizedRepayment(double customizedRepayment)
	{
		this.customizedRepayment = customizedRepayment;
	}

	public void setDeductionsRuleList(List<String> deductionsRuleList)
	{
		this.deductionsRuleList = deductionsRuleList;
	}

	public void setMinRepayment(double minRepayment)
	{
		this.minRepayment = minRepayment;
	}

	public void setPayDate(long payDate)
	{
		this.payDate = payDate;
	}

	public void setRepaymentCustomizationOnEnable(boolean repaymentCustomizationOnEnable)
	{
		this.repaymentCustomizationOnEnable = repaymentCustomizationOnEnable;
	}

	public void setRepaymentDisableReson(String repaymentDisableReason)
	{
		this.repaymentDisableReason = repaymentDisableReason;
	}

	public void setTotalPayment(double totalPayment)
	{
		this.totalPayment = totalPayment;
	}

	public void setWithOldDate(long withOldDate)
	{
		this.withOldDate = withOldDate;
	}
}
