/*
 * Activates or clears the current user's promo code through MainAppApiMapper, reading the user id
 * from PreferenceRepository on each call. Each response becomes a PromoCodeState holding the code,
 * the server message and the success flag. The code is null after clearing. A rejected code
 * therefore still returns a state rather than throwing, and any DomainException is left to the
 * caller.
 */
package com.ib.xmlshop.rework.feature.promocode.data.repository;

import com.ib.xmlshop.rework.core.data.network.MainAppApiMapper;
import com.ib.xmlshop.rework.core.domain.exception.DomainException;
import com.ib.xmlshop.rework.feature.cart.data.preferences.PreferenceRepository;
import com.ib.xmlshop.rework.feature.promocode.data.model.PromoCodeRequest;
import com.ib.xmlshop.rework.feature.promocode.data.model.PromoCodeResponse;
import com.ib.xmlshop.rework.feature.promocode.domain.model.PromoCodeState;
import com.ib.xmlshop.rework.feature.promocode.domain.repository.PromoCodeRepository;

public class PromoCodeRepositoryImpl implements PromoCodeRepository {

    private final MainAppApiMapper apiMapper;
    private final PreferenceRepository preferenceRepository;

    public PromoCodeRepositoryImpl(MainAppApiMapper apiMapper, PreferenceRepository preferenceRepository) {
        this.apiMapper = apiMapper;
        this.preferenceRepository = preferenceRepository;
    }

    @Override
    public PromoCodeState activateCode(String code) throws DomainException {
        // The request carries only the code; the user id goes as a separate argument.
        PromoCodeResponse response = apiMapper.activateCode(new PromoCodeRequest(code), preferenceRepository.getFUserId());
        if (response.isSuccess()) {
            return new PromoCodeState(code, response.getMessage(), true);
        }
        return new PromoCodeState(code, response.getMessage(), false);
    }

    @Override
    public PromoCodeState deactivateCode() throws DomainException {
        PromoCodeResponse response = apiMapper.deactivateCode(preferenceRepository.getFUserId());
        if (response.isSuccess()) {
            // The code is null in both outcomes, since no code is sent when clearing.
            return new PromoCodeState(null, response.getMessage(), true);
        }
        return new PromoCodeState(null, response.getMessage(), false);
    }

}
